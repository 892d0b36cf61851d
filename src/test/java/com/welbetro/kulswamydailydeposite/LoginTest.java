/*
 * Robolectric tests of the login screen against the stub service. Good credentials open
 * WelcomeActivity and fill AgentModel, and a wrong password shows the service's own message while
 * the codes are kept for the next start. Bad fields stop at a toast, and a stopped service gives
 * the connection error.
 */
package com.welbetro.kulswamydailydeposite;

import android.widget.EditText;

import com.welbetro.kulswamydailydeposite.model.AgentModel;
import com.welbetro.kulswamydailydeposite.view.LoginActivity;
import com.welbetro.kulswamydailydeposite.view.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServiceTestSupport {

    @Test
    public void goodCredentialsOpenWelcomeWithTheAgentsData() throws Exception {
        LoginActivity login = tryLogin("101", "1001", "secret101");

        nextStarted(WelcomeActivity.class);
        waitFor(login::isFinishing); // the service's thread finishes it after starting Welcome
        // Read through its singleton after login; the expected values are agent 101's entries in
        // the stub's data file.
        AgentModel agent = AgentModel.getInstance();
        assertEquals("Ramesh Patil", agent.getAgentName());
        assertEquals("AG1001101", agent.getAgentAccount());
        assertEquals("35000.00", agent.getDrawingPowar());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndKeepsTheCodes() throws Exception {
        tryLogin("101", "1001", "wrong-password");

        waitForAlert("Invalid agent code, branch code or password");
        assertNull(nextStartedActivity());
        // A new LoginActivity prefilled with 101 and 1001 shows that the codes of the failed
        // attempt outlive the screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("101", ((EditText) again.findViewById(R.id.editTextAgentCode)).getText().toString());
        assertEquals("1001", ((EditText) again.findViewById(R.id.editTextBranchCode)).getText().toString());
    }

    @Test
    public void fieldChecksStopAtTheFirstBadField() throws Exception {
        // Each attempt breaks a single field, in the order empty agent code, agent code length,
        // branch digits and password length, and the toast names the check that failed.
        LoginActivity login = tryLogin("", "1001", "secret101");
        assertEquals(login.getString(R.string.error_agent_code_empty), ShadowToast.getTextOfLatestToast());

        tryLogin("12", "1001", "secret101");
        assertEquals(login.getString(R.string.error_agent_code_length), ShadowToast.getTextOfLatestToast());

        tryLogin("101", "10a1", "secret101");
        assertEquals(login.getString(R.string.error_branch_code_digitsonly), ShadowToast.getTextOfLatestToast());

        tryLogin("101", "1001", "short");
        assertEquals(login.getString(R.string.error_password_length), ShadowToast.getTextOfLatestToast());
        // None of the four attempts got far enough to open a screen.
        assertNull(nextStartedActivity());
    }

    @Test
    public void serviceDownShowsTheConnectionError() throws Exception {
        // Stopping the stub makes the login call fail to connect, and nulling it keeps stopService
        // from stopping it a second time.
        stub.stop();
        stub = null;
        LoginActivity login = tryLogin("101", "1001", "secret101");

        waitForAlert(login.getString(R.string.err_internet_connection));
    }
}
