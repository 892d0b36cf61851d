/*
 * Robolectric test of the forgot-password flow against the stub service that ServiceTestSupport
 * starts. Agent 103 asks for a new password and submits the OTP the stub recorded, and afterwards
 * only the new password logs in.
 */
package com.welbetro.kulswamydailydeposite;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.welbetro.kulswamydailydeposite.view.ForgotPasswordActivity;
import com.welbetro.kulswamydailydeposite.view.LoginActivity;
import com.welbetro.kulswamydailydeposite.view.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends ServiceTestSupport {

    @Test
    public void afterTheOtpTheNewPasswordLogsInAndTheOldDoesNot() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_forgot_password);
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                nextStarted(ForgotPasswordActivity.class)).setup().get();
        type(forgot, R.id.editTextAgentCode, "103");
        type(forgot, R.id.editTextBranchCode, "1002");
        type(forgot, R.id.editTextPassword, "newpass103");
        type(forgot, R.id.editRetypePassword, "newpass103");
        click(forgot, R.id.btn_forgot_password);

        // Waits until the screen enables the OTP field, which marks the arrival of the first
        // reply, before typing the OTP.
        waitFor(() -> forgot.findViewById(R.id.editTextEnterOTP).isEnabled());
        type(forgot, R.id.editTextEnterOTP, stub.otpSentTo("103"));
        click(forgot, R.id.btn_otp_submit);
        waitForAlert(forgot.getString(R.string.agent_changed_password_successfully));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success alert goes back to LoginActivity; taking that intent off the
        // queue means later checks see only what the two logins start.
        nextStarted(LoginActivity.class);

        tryLogin("103", "1002", "secret103");
        waitForAlert("Invalid agent code, branch code or password");
        // With the old password the app must stay on the login screen, with no activity started.
        assertNull(nextStartedActivity());
        tryLogin("103", "1002", "newpass103");
        nextStarted(WelcomeActivity.class);
    }
}
