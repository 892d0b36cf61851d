/*
 * Handles agent sign-in by collecting agent code, branch code and password, checking them on the
 * device, and passing a request map to LoginPresenter. onCreate wires the three buttons, asks for
 * READ_PHONE_STATE if it is missing, and pre-fills the codes that DataManager saved on the last
 * login attempt. Once the permission is held, the device ID is stored in IMEINumber and sent as
 * the "uuid" field, so that field is null if the permission was never granted. The register and
 * forgot-password buttons start their own screens and close this one.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welbetro.kulswamydailydeposite.R;
import com.welbetro.kulswamydailydeposite.common.AppDebugLog;
import com.welbetro.kulswamydailydeposite.common.CommonUtils;
import com.welbetro.kulswamydailydeposite.model.DataManager;
import com.welbetro.kulswamydailydeposite.presenter.LoginPresenter;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements ILoginMvpView {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Taken from KulswamyApplication in onCreate; it supplies and stores the saved codes and is
     * also handed to the presenter.
     */
    DataManager dataManager;

    EditText editTextAgentCode, editTextPassword,editTextBranchCode;
    Button btn_login, btn_register, btn_forgot_password;
    LoginPresenter loginPresenter;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise this request's answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    /**
     * Set by doPermissionGrantedStuffs or by the permission callback, and null until one of them
     * has run.
     */
    private String IMEINumber = null;

    public static Intent getStartIntent(Context context) {

        Intent intent = new Intent(context, LoginActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        dataManager = ((KulswamyApplication) getApplication()).getDataManager();

        editTextAgentCode = (EditText) findViewById(R.id.editTextAgentCode);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        editTextBranchCode = (EditText) findViewById(R.id.editTextBranchCode);

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.preventTwoClick(v);
                onLoginButtonClick();
            }
        });
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.preventTwoClick(v);
                onRegisterButtonClick();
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
        // The check uses the application context; when the permission is missing, the device ID is
        // read only after the user grants it, in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(KulswamyApplication.getContext(),
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestReadPhoneStatePermission();

        } else {
            // Permission has already been granted
            doPermissionGrantedStuffs();
        }

        // Restores the codes saved by onLoginButtonClick on an earlier attempt, so a returning
        // agent retypes only the password.
        editTextAgentCode.setText(dataManager.getAgentCode());
        editTextBranchCode.setText(dataManager.getAgentBranchCode());
    }

    @Override
    public void onRegisterButtonClick() {
        Intent intent = RegisterActivity.getStartIntent(LoginActivity.this);
        startActivity(intent);
        // finish() closes this screen right after the next one is started.
        finish();
    }

    @Override
    public void onForgotPasswordButtonClick() {
        Intent intent = ForgotPasswordActivity.getStartIntent(LoginActivity.this);
        startActivity(intent);
        finish();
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
    public void onLoginButtonClick() {
        String agentCode = editTextAgentCode.getText().toString();
        String password = editTextPassword.getText().toString();
        String branchCode = editTextBranchCode.getText().toString();

        // Nothing is saved or sent unless every check passes; on failure validateLoginData has
        // already shown a toast for the first problem it found.
        if (validateLoginData(agentCode, password,branchCode)) {
            AppDebugLog.d(TAG, "validateRegisterData test");
            Map<String, String> xmlChildRequestDataMap = new HashMap<>();
            xmlChildRequestDataMap.put("agentCode", agentCode);
            // If getHash256 throws, the stack trace is printed and the password entry keeps this
            // initial value.
            String encryptedPasswordSHA256 = "";
            try {
                encryptedPasswordSHA256 = CommonUtils.getHash256(password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            xmlChildRequestDataMap.put("password", encryptedPasswordSHA256);
            xmlChildRequestDataMap.put("branchCode", branchCode);
            // IMEINumber is still null here when READ_PHONE_STATE was not granted.
            xmlChildRequestDataMap.put("uuid", IMEINumber);
            // The codes are stored before the request goes out, so they are pre-filled next time
            // even if this login fails.
            dataManager.saveAgentCode(agentCode);
            dataManager.saveAgentBranchCode(branchCode);
            getLoginPresenter().startLogin(xmlChildRequestDataMap);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void finishLoginActivity() {
        finish();
    }

    /**
     * Checks the fields in a fixed order (agent code, then branch code, then password) and stops
     * at the first problem, showing its toast and focusing that field. The agent code must be
     * exactly 3 digits, the branch code exactly 4 digits, and the password at least 6 characters.
     * For example, agent "123", branch "12" and password "secret" fail on the branch length, and
     * the password is never checked. The method returns true only when every check passes.
     */
    private boolean validateLoginData(String agentID, String password,String brachCode) {
        boolean isValid = false;
        if (agentID != null && !agentID.isEmpty()) {
            if (!TextUtils.isDigitsOnly(agentID)) {
                Toast.makeText(this, getString(R.string.error_agent_code_digitsonly), Toast.LENGTH_LONG).show();
                editTextAgentCode.requestFocus();
            } else if (agentID.length() != 3) {
                Toast.makeText(this, getString(R.string.error_agent_code_length), Toast.LENGTH_LONG).show();
                editTextAgentCode.requestFocus();
            } else if (brachCode != null && !brachCode.isEmpty()) {
                if (!TextUtils.isDigitsOnly(brachCode)) {
                    Toast.makeText(this, getString(R.string.error_branch_code_digitsonly), Toast.LENGTH_LONG).show();
                    editTextBranchCode.requestFocus();
                } else if (brachCode.length() != 4) {
                    Toast.makeText(this, getString(R.string.error_branch_code_length), Toast.LENGTH_LONG).show();
                    editTextBranchCode.requestFocus();
                } else if (password != null && !password.isEmpty()) {
                    if (password.length() < 6) {
                        Toast.makeText(this, getString(R.string.error_password_length), Toast.LENGTH_LONG).show();
                        editTextPassword.requestFocus();
                    } else {
                        isValid = true;
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_password_empty), Toast.LENGTH_LONG).show();
                    editTextPassword.requestFocus();
                }
            } else {
                Toast.makeText(this, getString(R.string.error_branch_code_empty), Toast.LENGTH_LONG).show();
                editTextBranchCode.requestFocus();
            }
        } else {
            Toast.makeText(this, getString(R.string.error_agent_code_empty), Toast.LENGTH_LONG).show();
            editTextAgentCode.requestFocus();
        }
        return isValid;
    }

    /**
     * Created lazily on the first login attempt and reused afterwards, so a single presenter holds
     * this activity as its view.
     */
    public LoginPresenter getLoginPresenter() {
        if (loginPresenter == null) {
            loginPresenter = new LoginPresenter(dataManager, this);
        }
        return loginPresenter;
    }

    /**
     * When the system reports that a rationale should be shown, a non-cancelable dialog with only
     * a Yes button explains the need before the system prompt; otherwise the prompt appears
     * directly. Either way the answer arrives in onRequestPermissionsResult under
     * MY_PERMISSIONS_REQUEST_READ_PHONE_STATE.
     */
    private void requestReadPhoneStatePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("Permission Request")
                    .setMessage(getString(R.string.permissions_not_granted_read_phone_state))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Request the permission. The result of the request is handled by a
                            // callback, onRequestPermissionsResult(int, String[], int[])
                            ActivityCompat.requestPermissions(LoginActivity.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                        }
                    });
            builder.show();
        } else {
            // Request the permission. The result of the request is handled by a
            // callback, onRequestPermissionsResult(int, String[], int[])
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }

    }

    // The callback for the result from requesting permissions.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Other request codes are ignored. A grant counts only when there is exactly one result
        // and it equals PERMISSION_GRANTED; a denial shows a toast and leaves IMEINumber
        // unchanged.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Received permission result for READ_PHONE_STATE permission.
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // READ_PHONE_STATE permission has been granted, proceed with reading IMEI Number

                doPermissionGrantedStuffs();
                TelephonyManager tm = (TelephonyManager) KulswamyApplication.getContext().getSystemService(TELEPHONY_SERVICE);
                IMEINumber = tm.getDeviceId();
            } else {
                Toast.makeText(KulswamyApplication.getContext(), getString(R.string.permissions_not_granted_read_phone_state), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Reads the device IMEI Number into IMEINumber.
     */
    public void doPermissionGrantedStuffs() {
        //Have an  object of TelephonyManager
        TelephonyManager tm = (TelephonyManager) KulswamyApplication.getContext().getSystemService(TELEPHONY_SERVICE);
        //Get IMEI Number of Phone
        IMEINumber = tm.getDeviceId();
    }

    @Override
    public void onBackPressed() {
        // Exit confirmation uses this activity as its context; Yes finishes the activity, and No
        // has an empty handler, so the dialog simply closes.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(getString(R.string.dialog_exit_confirm));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Neither the back key nor a tap outside dismisses the dialog, so the agent must pick Yes
        // or No.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
