package com.welbetro.kulswamydailydeposite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welbetro.kulswamydailydeposite.common.CommonUtils;
import com.welbetro.kulswamydailydeposite.view.LoginActivity;
import com.welbetro.kulswamydailydeposite.view.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.MobileServicesStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the service stand-in of stubs/ where CommonUtils.SERVICE_URL points (loopback, set by
 * surefire) for each test, and drives the screens as a user would.
 */
public abstract class ServiceTestSupport {

    protected MobileServicesStub stub;

    @Before
    public void startService() throws Exception {
        stub = MobileServicesStub.start(URI.create(CommonUtils.SERVICE_URL).getPort(),
                Paths.get("stubs/mobileservices-data.txt"));
    }

    @After
    public void stopService() {
        if (stub != null) stub.stop();
    }

    /** Runs the main looper on, in simulated time, until the condition holds (15 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** The next activity the app started, passing over the host's permission requests; or null. */
    protected static Intent nextStartedActivity() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Waits for the next activity the app starts, and checks its class. */
    protected static Intent nextStarted(Class<? extends Activity> expected) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        waitFor(view::isEnabled); // preventTwoClick disables it for a second
        view.performClick();
    }

    /** Waits until an alert shows this message. */
    protected static void waitForAlert(String message) throws Exception {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
            return text != null && message.equals(String.valueOf(text.getText()));
        });
    }

    protected static LoginActivity tryLogin(String agentCode, String branchCode, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextAgentCode, agentCode);
        type(login, R.id.editTextBranchCode, branchCode);
        type(login, R.id.editTextPassword, password);
        click(login, R.id.btn_login);
        return login;
    }

    /** Logs in agent 101 of the stand-in's data and opens the screen the app starts then. */
    protected static WelcomeActivity loginAsAgent101() throws Exception {
        tryLogin("101", "1001", "secret101");
        return Robolectric.buildActivity(WelcomeActivity.class, nextStarted(WelcomeActivity.class)).setup().get();
    }
}
