/*
 * Robolectric tests of agent registration against the stub service. They cover the OTP step, a
 * refused and an accepted OTP, field checks made before any request, the service refusing an
 * unknown agent, and the back menu item. The first test also scans every log line to check that
 * the SHA-256 of the password never reaches the log.
 */
package com.welbetro.kulswamydailydeposite;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.welbetro.kulswamydailydeposite.common.CommonUtils;
import com.welbetro.kulswamydailydeposite.view.LoginActivity;
import com.welbetro.kulswamydailydeposite.view.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ServiceTestSupport {

    @Test
    public void otpStepThenWrongOtpIsRefusedAndTheRightOneRegisters() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_register);
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                nextStarted(RegisterActivity.class)).setup().get();
        type(register, R.id.editTextAgentCode, "102");
        type(register, R.id.editTextBranchCode, "1001");
        type(register, R.id.editTextPassword, "secret102");
        type(register, R.id.editRetypePassword, "secret102");
        click(register, R.id.btn_register_agent);

        // The OTP field is enabled once the first request succeeds, and the alert text then
        // confirms the OTP was sent.
        waitFor(() -> register.findViewById(R.id.editTextEnterOTP).isEnabled());
        waitForAlert(register.getString(R.string.otp_sent_please_enter_otp));
        String otp = stub.otpSentTo("102");
        // Picks a wrong five-digit OTP that cannot match the stub's: 11111, or 22222 when the real
        // one is 11111.
        type(register, R.id.editTextEnterOTP, otp.equals("11111") ? "22222" : "11111");
        click(register, R.id.btn_otp_submit);
        waitForAlert("Invalid OTP"); // the service's answer: the app does not know the OTP

        type(register, R.id.editTextEnterOTP, otp);
        click(register, R.id.btn_otp_submit);
        waitForAlert(register.getString(R.string.agent_registered_successfully));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(LoginActivity.class);
        // Confirming the success alert starts LoginActivity and finishes the registration screen.
        assertTrue(register.isFinishing());
        // AppDebugLog writes through Log.d, which ShadowLog records, so every message logged
        // during the test is checked for the lower-case hex hash of secret102.
        String passwordHash = CommonUtils.getHash256("secret102");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(passwordHash));
        }
    }

    @Test
    public void unknownAgentShowsTheServersMessageAndBadFieldsAToast() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.editTextAgentCode, "109");
        type(register, R.id.editTextBranchCode, "1001");
        type(register, R.id.editTextPassword, "secret109");
        type(register, R.id.editRetypePassword, "secret190");
        click(register, R.id.btn_register_agent);
        // Mismatched passwords are refused on the screen with a toast, before any request is sent.
        assertEquals(register.getString(R.string.error_password_not_equal), ShadowToast.getTextOfLatestToast());

        type(register, R.id.editRetypePassword, "secret109");
        click(register, R.id.btn_register_agent);
        // Agent 109 is not in the stub's data, so the refusal text comes from the service, and the
        // OTP field stays disabled.
        waitForAlert("No agent 109 in branch 1001");
        assertFalse(register.findViewById(R.id.editTextEnterOTP).isEnabled());
    }

    @Test
    public void backMenuOpensLogin() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The action_back item is handed to onOptionsItemSelected directly, without going through
        // a toolbar click.
        register.onOptionsItemSelected(new RoboMenuItem(R.id.action_back));
        nextStarted(LoginActivity.class);
        assertTrue(register.isFinishing());
    }
}
