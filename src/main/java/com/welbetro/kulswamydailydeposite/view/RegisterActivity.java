/*
 * Runs the agent registration screen in two stages: the agent code, branch code and password are
 * checked and sent to the presenter to start registration, then a one-time password is entered and
 * sent to it for verification. Both requests are built as string maps in which the password, and
 * in the second stage the OTP, are replaced by the output of CommonUtils.getHash256, and a device
 * ID is added under "uuid" once the phone-state permission allows reading it. The OTP field and
 * its buttons stay disabled until the presenter side calls enableOtpAndDisableOtherField and
 * setResendOTPText through the view interface. The presenter is created lazily and needs the data
 * manager that onCreate loads first.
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
import com.welbetro.kulswamydailydeposite.presenter.RegisterPresenter;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity implements IRegisterMvpView {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    EditText editTextAgentCode;
    EditText editTextPassword;
    EditText editRetypePassword;
    EditText editTextBranchCode;
    EditText editTextEnterOTP;
    LinearLayout linearlayoutOTP;
    Button btn_login;
    Button btn_resend_otp;
    Button btn_register_agent;
    Button btn_otp_submit;

    RegisterPresenter registerPresenter;

    DataManager dataManager;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise the phone-state answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    /**
     * Holds the TelephonyManager device ID; it stays null until the permission is granted, and
     * while it is null neither request map gets a "uuid" entry.
     */
    private String IMEINumber = null;


    /**
     * Builds the explicit intent that other screens use to open registration; it carries no
     * extras.
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Loaded here because getRegisterPresenter passes this field to the presenter, so it must
        // be set before any button can trigger a request.
        dataManager = ((KulswamyApplication) getApplication()).getDataManager();

        editTextAgentCode = (EditText) findViewById(R.id.editTextAgentCode);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        editRetypePassword = (EditText) findViewById(R.id.editRetypePassword);
        editTextBranchCode = (EditText) findViewById(R.id.editTextBranchCode);
        editTextEnterOTP = (EditText) findViewById(R.id.editTextEnterOTP);
        linearlayoutOTP = (LinearLayout) findViewById(R.id.linearlayoutOTP);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_resend_otp = (Button) findViewById(R.id.btn_resend_otp);
        // Kept invisible until setResendOTPText reveals it after the first registration attempt.
        btn_resend_otp.setVisibility(View.INVISIBLE);
        btn_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.preventTwoClick(v);
                onResendOTPButtonClick();
            }
        });

        btn_register_agent = (Button) findViewById(R.id.btn_register_agent);
        btn_register_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.preventTwoClick(v);
                onRegisterButtonClick();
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

        // If the permission is already held, the device ID is read at once; otherwise it is read
        // later, in onRequestPermissionsResult.
        int readPhoneStatePermissionCheck = ActivityCompat.checkSelfPermission(KulswamyApplication.getContext(),
                Manifest.permission.READ_PHONE_STATE);

        if (readPhoneStatePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestReadPhoneStatePermission();
        } else {
            doPermissionGrantedStuffs();
        }

        //Disable before click register button
        editTextEnterOTP.setEnabled(false);
        // These calls have to come after setOnClickListener, because registering a listener makes
        // a view clickable again.
        btn_otp_submit.setClickable(false);
        btn_resend_otp.setClickable(false);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void finishRegisterActivity() {
        finish();
    }

    @Override
    public void onRegisterButtonClick() {
        // Reads the raw field text; validateRegisterData shows the first error it finds and stops,
        // so at most one toast appears per click.
        String agentCode = editTextAgentCode.getText().toString();
        String password = editTextPassword.getText().toString();
        String confirmPassword = editRetypePassword.getText().toString();
        String branchCode = editTextBranchCode.getText().toString();

        if (validateRegisterData(agentCode, password, confirmPassword, branchCode)) {
            AppDebugLog.d(TAG, "validateRegisterData test");

            // The keys "agentCode", "password", "branchCode" and the optional "uuid" form the
            // registration request that the presenter receives.
            Map<String, String> xmlChildRequestDataMap = new HashMap<String, String>();
            xmlChildRequestDataMap.put("agentCode", agentCode);

            String encryptedPasswordSHA256 = "";
            try {
                // If hashing throws, the stack trace is printed and the "password" entry stays as
                // the empty string.
                encryptedPasswordSHA256 = CommonUtils.getHash256(password);
            } catch (Exception e) {
                e.printStackTrace();
            }

            xmlChildRequestDataMap.put("password", encryptedPasswordSHA256);
            xmlChildRequestDataMap.put("branchCode", branchCode);
            AppDebugLog.d(TAG, "IMEINumber" + IMEINumber);
            if (IMEINumber != null) {
                xmlChildRequestDataMap.put("uuid", IMEINumber);
            }
            // Only reached after validation passes; the presenter decides when the OTP stage is
            // enabled.
            getRegisterPresenter().startRegister(xmlChildRequestDataMap);
        }
    }

    @Override
    public void onOTPSubmitButtonClick() {
        // The registration fields are disabled by this stage but still hold their text, so the
        // same agent, branch and password values go out with the OTP.
        String agentCode = editTextAgentCode.getText().toString();
        String password = editTextPassword.getText().toString();
        String branchCode = editTextBranchCode.getText().toString();
        String enteredOtp = editTextEnterOTP.getText().toString();

        // The OTP is checked for empty input, then digits only, then a length of exactly 5, before
        // anything is hashed.
        if (validateOTP(enteredOtp)) {

            Map<String, String> xmlChildRequestDataMap = new HashMap<String, String>();
            xmlChildRequestDataMap.put("agentCode", agentCode);

            String encryptedPasswordSHA256 = "";
            try {
                encryptedPasswordSHA256 = CommonUtils.getHash256(password);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String encryptedOTPSHA256 = "";
            try {
                // The OTP is hashed the same way as the password; if hashing fails, the "otp"
                // entry stays as the empty string.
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
            // Sends the registration fields plus "otp" for verification in a single map.
            getRegisterPresenter().startVarifyOTPWebService(xmlChildRequestDataMap);
        }
    }

    @Override
    public void onResendOTPButtonClick() {
        // Resending repeats the full registration request from the current field values, with the
        // same validation and hashing.
        onRegisterButtonClick();
    }

    /**
     * Example: "12a45" fails the digits check, "1234" fails the length check, and "12345" passes;
     * each failure refocuses the OTP field.
     */
    private boolean validateOTP(String enteredOtp) {

        boolean otpValid = false;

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
            otpValid = true;
        }

        return otpValid;
    }

    /**
     * The checks run in a fixed order: agent code (non-empty, digits, exactly 3), branch code
     * (non-empty, digits, exactly 4), password (non-empty, at least 6), confirmation (same checks)
     * and then equality. For example, agent "12", branch "0001" and password "secret" stops at the
     * agent-code length check.
     */
    private boolean validateRegisterData(String agentCode, String password, String confirmPassword, String branchCode) {

        boolean dataValid = false;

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
            dataValid = true;
        }

        return dataValid;
    }

    /**
     * Requests the READ_PHONE_STATE permission.
     * If the permission has been denied previously, a dialog will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private void requestReadPhoneStatePermission() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE)) {
            // The dialog cannot be dismissed, so its only button always leads to the system
            // permission request.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Permission Request")
                    .setMessage(getString(R.string.permissions_not_granted_read_phone_state))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A grant counts only when exactly one result comes back and it is PERMISSION_GRANTED; a
        // denial shows a toast and leaves the device ID null.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Received permission result for READ_PHONE_STATE permission.
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // READ_PHONE_STATE permission has been granted
                doPermissionGrantedStuffs();
                TelephonyManager tm = (TelephonyManager) KulswamyApplication.getContext().getSystemService(KulswamyApplication.getContext().TELEPHONY_SERVICE);
                IMEINumber = tm.getDeviceId();
                AppDebugLog.d(TAG, "IMEINumber::::::::" + IMEINumber);

            } else {
                Toast.makeText(KulswamyApplication.getContext(), getString(R.string.permissions_not_granted_read_phone_state), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Reads the device ID through the application context; it must only be called once
     * READ_PHONE_STATE is granted, which both callers check first.
     */
    public void doPermissionGrantedStuffs() {

        TelephonyManager tm = (TelephonyManager) KulswamyApplication.getContext().getSystemService(KulswamyApplication.getContext().TELEPHONY_SERVICE);
        IMEINumber = tm.getDeviceId();
        AppDebugLog.d(TAG, "IMEINumber::::::::" + IMEINumber);
    }

    @Override
    public void enableOtpAndDisableOtherField() {
        // Locks the registration inputs so the values later sent with the OTP match the ones used
        // to register, then opens the OTP input and its submit button.
        editTextAgentCode.setEnabled(false);
        editTextPassword.setEnabled(false);
        editRetypePassword.setEnabled(false);
        editTextBranchCode.setEnabled(false);

        btn_register_agent.setClickable(false);
        editTextEnterOTP.setEnabled(true);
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


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_register_and_forgotpassword, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandled = false;

        int id = item.getItemId();

        // The back action opens the login screen and finishes this one, so registration is not
        // left on the back stack.
        if (id == R.id.action_back) {
            Intent intent = LoginActivity.getStartIntent(this);
            startActivity(intent);
            finish();
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;

    }

    @Override
    public void setResendOTPText(String btnText) {
        // Makes the resend button usable only once this is called, since onCreate both hid it and
        // made it unclickable.
        btn_resend_otp.setClickable(true);
        btn_resend_otp.setVisibility(View.VISIBLE);
        btn_resend_otp.setText(btnText);
    }

    public RegisterPresenter getRegisterPresenter() {
        // Created on first use and then reused, so both registration stages talk to the same
        // presenter instance.
        if (registerPresenter == null) {
            registerPresenter = new RegisterPresenter(dataManager, this);
        }
        return registerPresenter;
    }
}
