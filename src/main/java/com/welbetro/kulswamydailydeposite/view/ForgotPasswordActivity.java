/*
 * Lets an agent reset a password in two steps: a first request carries the agent code, the
 * getHash256 result of the new password, the branch code and, when known, the device ID, and a
 * second request adds the getHash256 result of the OTP. Click handlers validate input locally,
 * build a string map and hand it to a lazily created ForgotPasswordPresenter, which receives this
 * activity as its view. The IForgotPasswordMvpView methods let that view lock the first-step
 * fields, unlock the OTP field and its submit button, reveal the resend button, or close the
 * screen. IMEINumber is filled from TelephonyManager only once READ_PHONE_STATE is granted, either
 * during onCreate or in the permission callback, and stays null otherwise.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welbetro.kulswamydailydeposite.R;
import com.welbetro.kulswamydailydeposite.common.AppDebugLog;
import com.welbetro.kulswamydailydeposite.common.CommonUtils;
import com.welbetro.kulswamydailydeposite.model.DataManager;
import com.welbetro.kulswamydailydeposite.presenter.ForgotPasswordPresenter;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity extends AppCompatActivity implements IForgotPasswordMvpView {

    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    /**
     * Built on first use by getForgotPasswordPresenter rather than in onCreate, so read it through
     * that getter and not through this field.
     */
    ForgotPasswordPresenter forgotPasswordPresenter;

    EditText editTextAgentCode, editTextPassword, editRetypePassword, editTextBranchCode,
            editTextEnterOTP;

    Button btn_forgot_password, btn_otp_submit, btn_resend_otp;

    LinearLayout linearlayoutOTP;

    /**
     * Device ID from TelephonyManager; it stays null until READ_PHONE_STATE is granted, and while
     * null the requests leave out the uuid key.
     */
    private String IMEINumber = null;

    /**
     * Set in onCreate from the application object; getForgotPasswordPresenter needs it, so no
     * presenter can be built before onCreate has run.
     */
    DataManager dataManager;

    /**
     * Builds an explicit intent for this screen with no extras.
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // The cast throws ClassCastException unless the running Application object is a
        // KulswamyApplication.
        dataManager = ((KulswamyApplication) getApplication()).getDataManager();

        editTextAgentCode = (EditText) findViewById(R.id.editTextAgentCode);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        editRetypePassword = (EditText) findViewById(R.id.editRetypePassword);
        editTextBranchCode = (EditText) findViewById(R.id.editTextBranchCode);
        editTextEnterOTP = (EditText) findViewById(R.id.editTextEnterOTP);

        linearlayoutOTP = (LinearLayout) findViewById(R.id.linearlayoutOTP);

        btn_resend_otp = (Button) findViewById(R.id.btn_resend_otp);
        // The resend button starts hidden, and setResendOTPText is what reveals it.
        btn_resend_otp.setVisibility(View.INVISIBLE);
        btn_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.preventTwoClick(v);
                onResendOTPButtonClick();
            }
        });

        btn_forgot_password = (Button) findViewById(R.id.btn_forgot_password);
        btn_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.preventTwoClick(v);
                onForgotPasswordButtonClick();
            }
        });

        btn_otp_submit = (Button) findViewById(R.id.btn_otp_submit);
        btn_otp_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.preventTwoClick(v);
                onOTPSubmitButtonClick();
            }
        });

        // Check for the Runtime permission : Read Phone State
        if (ActivityCompat.checkSelfPermission(KulswamyApplication.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives later in onRequestPermissionsResult, so IMEINumber can still be
            // null if the user clicks before responding.
            requestReadPhoneStatePermission();
        } else {
            // Permission is already held, so the device ID is read right away.
            doPermissionGrantedStuffs();
        }

        /*-- Disable the OTP field until an OTP has been requested ---*/
        editTextEnterOTP.setEnabled(false);

        /*-- Disable the button OTP Submit and Resend OTP ---*/
        btn_otp_submit.setClickable(false);
        // Like the line above, this must stay after the setOnClickListener calls, because
        // setOnClickListener makes a view clickable again.
        btn_resend_otp.setClickable(false);
    }

    @Override
    public void onResendOTPButtonClick() {
        // Resending is simply a fresh first-step request, which reads and validates the same
        // fields again.
        onForgotPasswordButtonClick();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setResendOTPText(String btnText) {
        // Reverses the hidden, non-clickable state that onCreate gave this button, then sets its
        // label.
        btn_resend_otp.setClickable(true);
        btn_resend_otp.setVisibility(View.VISIBLE);
        btn_resend_otp.setText(btnText);
    }

    @Override
    public void finishForgotPasswordActivity() {
        finish();
    }

    @Override
    public void onForgotPasswordButtonClick() {

        String agentCode = editTextAgentCode.getText().toString();
        String password = editTextPassword.getText().toString();
        String confirmPassword = editRetypePassword.getText().toString();
        String branchCode = editTextBranchCode.getText().toString();

        // Nothing is sent unless every check passes; on failure the validator has already shown a
        // toast and moved focus.
        if (validateForgotPasswordData(agentCode, password, confirmPassword, branchCode)) {
            AppDebugLog.d(TAG, "validateRegisterData test");

            Map<String, String> xmlChildRequestDataMap = new HashMap<>();
            xmlChildRequestDataMap.put("agentCode", agentCode);

            String encryptedPasswordSHA256 = "";
            try {
                // The map receives the getHash256 result in place of the password text.
                encryptedPasswordSHA256 = CommonUtils.getHash256(password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            xmlChildRequestDataMap.put("password", encryptedPasswordSHA256);
            xmlChildRequestDataMap.put("branchCode", branchCode);
            AppDebugLog.d(TAG, "IMEINumber" + IMEINumber);
            // The uuid key is left out entirely while the device ID is unknown.
            if (IMEINumber != null) {
                xmlChildRequestDataMap.put("uuid", IMEINumber);
            }
            getForgotPasswordPresenter().startForgotPassword(xmlChildRequestDataMap);
        }
    }

    @Override
    public void onOTPSubmitButtonClick() {

        // These fields are read again, and because the submit button only becomes clickable in
        // enableOtpAndDisableOtherField, which disables these fields, they still hold the values
        // sent in the first step.
        String agentCode = editTextAgentCode.getText().toString();
        String password = editTextPassword.getText().toString();
        String branchCode = editTextBranchCode.getText().toString();
        String enteredOtp = editTextEnterOTP.getText().toString();

        // Only the OTP is checked here; the other fields are not validated a second time.
        if (validateOTP(enteredOtp)) {
            Map<String, String> xmlChildRequestDataMap = new HashMap<>();
            xmlChildRequestDataMap.put("agentCode", agentCode);

            String encryptedPasswordSHA256 = "";
            try {
                encryptedPasswordSHA256 = CommonUtils.getHash256(password);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String encryptedOTPSHA256 = "";
            try {
                // The OTP is passed through getHash256 the same way the password is.
                encryptedOTPSHA256 = CommonUtils.getHash256(enteredOtp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            xmlChildRequestDataMap.put("password", encryptedPasswordSHA256);
            xmlChildRequestDataMap.put("branchCode", branchCode);
            xmlChildRequestDataMap.put("otp", encryptedOTPSHA256);
            AppDebugLog.d(TAG, "IMEINumber" + IMEINumber);
            if (IMEINumber != null) {
                xmlChildRequestDataMap.put("uuid", IMEINumber);
            }
            getForgotPasswordPresenter().startVarifyOTPWebService(xmlChildRequestDataMap);
        }
    }

    /**
     * Checks, in order, for empty input, digits only and exactly five characters, and stops at the
     * first failure with a toast and focus on the OTP field. The empty test must come first
     * because TextUtils.isDigitsOnly returns true for an empty string. Example: "0123" passes the
     * digit check, but its length is 4, so error_otp_length is shown and false is returned.
     */
    private boolean validateOTP(String enteredOtp) {

        boolean flag = false;

        if (enteredOtp == null || enteredOtp.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_otp_empty), Toast.LENGTH_LONG).show();
            editTextEnterOTP.requestFocus();
        } else if (!TextUtils.isDigitsOnly(enteredOtp)) {
            Toast.makeText(this, getString(R.string.error_otp_digitsonly), Toast.LENGTH_LONG).show();
            editTextEnterOTP.requestFocus();
        } else if (enteredOtp.length() != 5) {
            Toast.makeText(this, getString(R.string.error_otp_length), Toast.LENGTH_LONG).show();
            editTextEnterOTP.requestFocus();
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Checks in a fixed order, first agent code, then branch code, then password, then the retyped
     * password, and reports only the first failure, moving focus to the field at fault. The agent
     * code must be exactly 3 digits and the branch code exactly 4 digits; both passwords need at
     * least 6 characters and must match. Example: an agent code of "12" with every other field
     * valid fails the length test, so error_agent_code_length is shown and false is returned.
     */
    private boolean validateForgotPasswordData(String agentCode, String password, String confirmPassword, String branchCode) {

        boolean flag = false;

        if (agentCode == null || agentCode.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_agent_code_empty), Toast.LENGTH_LONG).show();
            editTextAgentCode.requestFocus();
        } else if (!TextUtils.isDigitsOnly(agentCode)) {
            Toast.makeText(this, getString(R.string.error_agent_code_digitsonly), Toast.LENGTH_LONG).show();
            editTextAgentCode.requestFocus();
        } else if (agentCode.length() != 3) {
            Toast.makeText(this, getString(R.string.error_agent_code_length), Toast.LENGTH_LONG).show();
            editTextAgentCode.requestFocus();
        } else if (branchCode == null || branchCode.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_branch_code_empty), Toast.LENGTH_LONG).show();
            editTextBranchCode.requestFocus();
        } else if (!TextUtils.isDigitsOnly(branchCode)) {
            Toast.makeText(this, getString(R.string.error_branch_code_digitsonly), Toast.LENGTH_LONG).show();
            editTextBranchCode.requestFocus();
        } else if (branchCode.length() != 4) {
            Toast.makeText(this, getString(R.string.error_branch_code_length), Toast.LENGTH_LONG).show();
            editTextBranchCode.requestFocus();
        } else if (password == null || password.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_password_empty), Toast.LENGTH_LONG).show();
            editTextPassword.requestFocus();
        } else if (password.length() < 6) {
            Toast.makeText(this, getString(R.string.error_password_length), Toast.LENGTH_LONG).show();
            editTextPassword.requestFocus();
        } else if (confirmPassword == null || confirmPassword.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_password_empty), Toast.LENGTH_LONG).show();
            editRetypePassword.requestFocus();
        } else if (confirmPassword.length() < 6) {
            Toast.makeText(this, getString(R.string.error_password_length), Toast.LENGTH_LONG).show();
            editRetypePassword.requestFocus();
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(this, getString(R.string.error_password_not_equal), Toast.LENGTH_LONG).show();
            editRetypePassword.requestFocus();
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Shows an explanation dialog first when Android says a rationale is due, and otherwise asks
     * directly; either way the answer comes back through onRequestPermissionsResult.
     */
    private void requestReadPhoneStatePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {

            // The dialog cannot be cancelled and has only the yes button, so the only way to close
            // it leads on to the system prompt.
            new AlertDialog.Builder(ForgotPasswordActivity.this)
                    .setTitle("Permission Request")
                    .setMessage(getString(R.string.permissions_not_granted_read_phone_state))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ForgotPasswordActivity.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                        }
                    })
                    .show();
        } else {
            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Exactly one result is expected because only one permission was requested; an empty
            // array, which Android returns when the request is interrupted, falls through to the
            // denial toast.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doPermissionGrantedStuffs();

                TelephonyManager tm = (TelephonyManager) KulswamyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                IMEINumber = tm.getDeviceId();
                AppDebugLog.d(TAG, "IMEINumber::::::::" + IMEINumber);
            } else {
                // After a denial IMEINumber stays null, so later requests are sent without a uuid.
                Toast.makeText(KulswamyApplication.getContext(), getString(R.string.permissions_not_granted_read_phone_state), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the device ID into IMEINumber, which needs READ_PHONE_STATE; both callers check or
     * receive that grant first.
     */
    public void doPermissionGrantedStuffs() {

        TelephonyManager tm = (TelephonyManager) KulswamyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        IMEINumber = tm.getDeviceId();
        AppDebugLog.d(TAG, "IMEINumber::::::::" + IMEINumber);
    }

    @Override
    public void enableOtpAndDisableOtherField() {
        /*-- Disable the fields : Agent code, Password, re-type password, and Branch Code ---*/
        editTextAgentCode.setEnabled(false);
        editTextPassword.setEnabled(false);
        editRetypePassword.setEnabled(false);
        editTextBranchCode.setEnabled(false);
        btn_forgot_password.setClickable(false);

        /*-- Enable the field OTP ---*/
        editTextEnterOTP.setEnabled(true);

        /*-- Enable the button OTP Submit ---*/
        btn_otp_submit.setClickable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Creates the presenter on the first call with dataManager and this activity as its view, and
     * returns that same instance on every later call.
     */
    public ForgotPasswordPresenter getForgotPasswordPresenter() {
        if (forgotPasswordPresenter == null) {
            forgotPasswordPresenter = new ForgotPasswordPresenter(dataManager, this);
        }
        return forgotPasswordPresenter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_register_and_forgotpassword, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_back) {
            // Opens the login screen explicitly and then finishes this one, so this screen does
            // not stay on the back stack.
            Intent intent = LoginActivity.getStartIntent(this);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
