/*
 * Drives agent registration in two round trips to a SOAP service: a registration check that leads
 * to an OTP being sent, then a submission of agent details with that OTP. startRegister and
 * startVarifyOTPWebService each build the request XML in an AsyncTask constructor. The task sends
 * it through OkHttp asynchronously and hands the response body to getRegisterResponse or
 * getVarifyOTPResponse, which parse the XML status and post dialogs to the main thread. The
 * otpSent flag is set only by a successful registration response and gates the second call. One
 * shared ProgressDialog is shown before each call and dismissed when it ends, and a successful
 * verification leads to openLoginActivity.
 */
package com.welbetro.kulswamydailydeposite.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.welbetro.kulswamydailydeposite.R;
import com.welbetro.kulswamydailydeposite.common.AppDebugLog;
import com.welbetro.kulswamydailydeposite.common.CommonUtils;
import com.welbetro.kulswamydailydeposite.model.DataManager;
import com.welbetro.kulswamydailydeposite.view.IRegisterMvpView;
import com.welbetro.kulswamydailydeposite.view.LoginActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;

/**
 * Generic over the view type so BasePresenter can hold V, but every view call in this class goes
 * through the IRegisterMvpView reference passed to the constructor.
 */
public class RegisterPresenter<V extends IRegisterMvpView> extends BasePresenter<V>
        implements IRegisterMvpPresenter<V> {

    private static final String TAG = RegisterPresenter.class.getSimpleName();
    /**
     * Source of every context, string and dialog here, including those used from the OkHttp
     * callback threads.
     */
    private IRegisterMvpView iRegisterMvpView;
    /**
     * SOAP namespace passed to CommonUtils.xmlSOAPRequest by both tasks.
     */
    private final String NAMESPACE = "http://ws.mobile.example/";

    /**
     * Each call has three values: the SOAPAction value given to generateSOAPRequest, the method
     * name and a request element name, both given to xmlSOAPRequest.
     */
    private final String SOAP_ACTION_RegisterWebService = "http://ws.mobile.example/validateRegistration_MS";
    private final String METHOD_NAME_RegisterWebService = "validateRegistration_MS";
    private final String SOAP_ACTION_REQUEST_RegisterWebService = "RegistrationReq_MS_1";

    private final String SOAP_ACTION_VarifyOTPWebService = "http://ws.mobile.example/submitAgentDetails_MS";
    private final String METHOD_NAME_VarifyOTPWebService = "submitAgentDetails_MS";
    private final String SOAP_ACTION_REQUEST_VarifyOTPWebService = "UserLoginMobileRequest_MS_1";

    /**
     * Starts false and turns true only when the registration response reports status 00. Nothing
     * in this class sets it back, so after one successful registration, verification stays allowed
     * for this presenter's lifetime.
     */
    private boolean otpSent = false;
    /**
     * Shared by both tasks. It is created on first use from the view's context and then reused, so
     * a second call shows the same dialog instead of adding another.
     */
    private ProgressDialog progressDialog;

    public RegisterPresenter(DataManager dataManager, IRegisterMvpView iRegisterMvpView) {
        super(dataManager);
        this.iRegisterMvpView = iRegisterMvpView;
    }

    //    This method is used for Calling Register Webservice
    @Override
    public void startRegister(Map<String, String> xmlChildRequestDataMap) {
        // The empty string becomes params[0] in doInBackground, which only logs it.
        new CallRegisterWebService(xmlChildRequestDataMap).execute("");
    }

    //    This method is used for Calling verify OTP Webservice
    @Override
    public void startVarifyOTPWebService(Map<String, String> xmlChildRequestDataMap) {
        //The service checks the entered OTP; the app never holds the one it sent
        if (otpSent) {
            // Before a successful registration this does nothing: no request, no dialog and no
            // message to the user.
            new CallVarifyOTPWebService(xmlChildRequestDataMap).execute("");
        }
    }

    //    Method to Proccess the Register WebService respond
    public void getRegisterResponse(String response, Response mainRes) throws IOException {
        // Any failure while parsing lands in the catch below and is shown as an alert with the
        // exception's message. This includes a missing status or errorMsg element, where item(0)
        // yields null and getTextContent throws.
        try {
            //Parse the response data
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Refuse DTDs so the response cannot pull in external entities
            try {
                // If the parser does not support this feature, setFeature throws
                // ParserConfigurationException and the fallback only turns off entity reference
                // expansion.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException pce) {
                dbf.setExpandEntityReferences(false);
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes uses the platform default charset, so the parser works from those bytes and
            // not from the charset the HTTP response declared.
            Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
//        get the status data
            String status = doc.getElementsByTagName("status").item(0).getTextContent();
            // Read before the status check even though only the error branch uses it, so a success
            // response without errorMsg also ends in the catch.
            String errorMsg = doc.getElementsByTagName("errorMsg").item(0).getTextContent();

            // The status is then compared case-insensitively to "00"; any other value, including
            // an empty one, takes the error branch.
            AppDebugLog.d(TAG + "status: ", status);
//        show message
            if (status.equalsIgnoreCase("00")) {
                AppDebugLog.d(TAG + "response Success : ", status);

                // Set before the delayed UI work, so a verify call is already accepted while the
                // OTP alert is still pending.
                otpSent = true;

                // OkHttp delivers onResponse on a background thread, so view changes are posted to
                // the main looper, here after a 1000 ms delay.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // Locks the registration fields and opens the OTP field before the
                            // alert asks the user to enter the code.
                            iRegisterMvpView.enableOtpAndDisableOtherField();
                            CommonUtils.alertDialog(iRegisterMvpView.getContext(),
                                    iRegisterMvpView.getContext().getString(R.string.otp_sent_please_enter_otp),
                                    iRegisterMvpView.getContext().getString(R.string.okay), false, "");
                            //Count down timer for resend otp button
                            new CountDownTimer(120000, 1000) {

                                // Runs about once a second for 120 s and writes the resend label
                                // with whole seconds left. With 45,800 ms remaining, 45800 / 1000
                                // gives 45 by integer division, so the label ends in ":45".
                                public void onTick(long millisUntilFinished) {
                                    iRegisterMvpView.setResendOTPText(iRegisterMvpView.getContext().getString(R.string.resend_otp) + ":" + millisUntilFinished / 1000);
                                }

                                // After 120 s the countdown suffix is dropped and only the
                                // resend_otp text remains.
                                public void onFinish() {
                                    //Reset resend otp text after 2 minutes
                                    iRegisterMvpView.setResendOTPText(iRegisterMvpView.getContext().getString(R.string.resend_otp));
                                }
                            }.start();

                        } catch (Exception e) {
                            // Exceptions from the view inside the posted task are printed and
                            // swallowed, so they do not propagate out of the main-thread Runnable.
                            e.printStackTrace();
                        }
                    }
                }, 1000);

            } else {

                // errorCode is read only on this branch, so a failure response without it throws
                // and the catch shows the exception message instead of the server's error.
                final String errorCode = doc.getElementsByTagName("errorCode").item(0).getTextContent();

                // CommonUtils turns the code and the server's errorMsg into the text shown; this
                // presenter does not inspect either further.
                final String message = CommonUtils.checkErrorCodeSetMessage(errorCode, errorMsg);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            CommonUtils.alertDialog(iRegisterMvpView.getContext(),
                                    message,
                                    iRegisterMvpView.getContext().getString(R.string.okay), false, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);

                // Logged at once, before the delayed alert runs.
                AppDebugLog.d(TAG + "response Error : ", message);
            }
        } catch (final Exception e) {

            // e is declared final so the posted Runnable can read it after this method has
            // returned.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        CommonUtils.alertDialog(iRegisterMvpView.getContext(),
                                e.getLocalizedMessage(),
                                iRegisterMvpView.getContext().getString(R.string.okay), false, "");
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }, 1000);

            e.printStackTrace();
            Log.d(TAG, "Exception:" + e.getMessage());
            Log.d(TAG, "Exception:cause" + e.getCause());
        }
    }

    //    Method to Proccess the Varify OTP WebService respond
    public void getVarifyOTPResponse(String response, Response mainRes) throws IOException {

        // Parses and reports errors the same way as getRegisterResponse, but success here ends
        // registration instead of starting an OTP wait.
        try {
            //Parse response
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Refuse DTDs so the response cannot pull in external entities
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException pce) {
                dbf.setExpandEntityReferences(false);
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
            //Get status and errormessage fro response
            final String status = doc.getElementsByTagName("status").item(0).getTextContent();
            String errorMsg = doc.getElementsByTagName("errorMsg").item(0).getTextContent();

            AppDebugLog.d(TAG + "status: ", status);
//        show message
            if (status.equalsIgnoreCase("00")) {
                // Built by hand instead of through CommonUtils.alertDialog so that its single
                // button can open the login screen.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(iRegisterMvpView.getContext());
                        alertDialogBuilder.setMessage(iRegisterMvpView.getContext().getString(R.string.agent_registered_successfully));
                        alertDialogBuilder.setPositiveButton(iRegisterMvpView.getContext().getString(R.string.login), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                //                OPEN LOGINACTIVITY
                                openLoginActivity();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // With cancel and outside touch both disabled, the Login button is the
                        // only way to close this dialog, so the user leaves through
                        // openLoginActivity.
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();

                    }
                }, 1000);

            } else {

                final String errorCode = doc.getElementsByTagName("errorCode").item(0).getTextContent();

                final String message = CommonUtils.checkErrorCodeSetMessage(errorCode, errorMsg);

                // This error alert is posted after 100 ms, shorter than the 1000 ms used by the
                // other response alerts in this class.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            CommonUtils.alertDialog(iRegisterMvpView.getContext(),
                                    message,
                                    iRegisterMvpView.getContext().getString(R.string.okay), false, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);

                AppDebugLog.d(TAG + "response Error : ", message);
            }
        } catch (final Exception e) {

            // Parse failures are reported with the exception's message after 1000 ms, as in the
            // registration path.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        CommonUtils.alertDialog(iRegisterMvpView.getContext(),
                                e.getLocalizedMessage(),
                                iRegisterMvpView.getContext().getString(R.string.okay), false, "");
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }, 1000);
            e.printStackTrace();
            e.printStackTrace();
            Log.d(TAG, "Exception:" + e.getMessage());
            Log.d(TAG, "Exception:cause" + e.getCause());
        }
    }

    //    open Login activity
    @Override
    public void openLoginActivity() {
        // The login intent is built and started before the view is asked to finish, while its
        // context is still in use.
        Context context = iRegisterMvpView.getContext();
        Intent intent = LoginActivity.getStartIntent(context);
        context.startActivity(intent);
        iRegisterMvpView.finishRegisterActivity();
    }

    /*---------AsynTask to call the Verify OTP WebService On background Thread-------*/
    class CallVarifyOTPWebService extends AsyncTask<String, String, String> {
        /**
         * The whole request body is built in the constructor on the calling thread, so the
         * timestamp reflects when the task was created, not when it runs.
         */
        String xmlChildRequestData = "";
        String checkSum = "";
        /**
         * Taken from the caller's map. agentCode, password and branchCode are HTML-escaped before
         * going into element text; otp and uuid are inserted as given.
         */
        String agentCode, password, branchCode, otp, uuid;

        public CallVarifyOTPWebService(Map<String, String> xmlChildRequestDataMap) {
            agentCode = TextUtils.htmlEncode(xmlChildRequestDataMap.get("agentCode")); // text, not markup
            password = TextUtils.htmlEncode(xmlChildRequestDataMap.get("password"));
            branchCode = TextUtils.htmlEncode(xmlChildRequestDataMap.get("branchCode"));
            otp = xmlChildRequestDataMap.get("otp");
            uuid = xmlChildRequestDataMap.get("uuid");


            AppDebugLog.d(TAG, "OTP:" + otp);
            // The pattern gives 17 zero-padded digits: day, month, four-digit year, 24-hour hour,
            // minutes, seconds and milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmssSSS");
            Date now = new Date();
            String timeStamp = sdf.format(now);

            String androidVersionRelease = Build.VERSION.RELEASE;
            String androidModelName = Build.MODEL;

            //creating xmlChildRequestData using hard coded the values
            xmlChildRequestData += "<action>submitAgentDetails_MS</action>";
            // Computed from the action name and the raw, unescaped map. The same value goes into
            // the checkSum element and is also passed to generateSOAPRequest.
            checkSum = CommonUtils.calcChecksum("submitAgentDetails_MS", xmlChildRequestDataMap);
            xmlChildRequestData += "<checkSum>" + checkSum + "</checkSum>";
            xmlChildRequestData += "<loginUserId>" + agentCode + "</loginUserId>";
            xmlChildRequestData += "<passwd>YOUR_SERVICE_PASSWORD_HASH</passwd>";
            xmlChildRequestData += "<sessionId></sessionId>";
            xmlChildRequestData += "<timeStamp>" + timeStamp + "</timeStamp>";
            xmlChildRequestData += "<uname>MOBILE</uname>";
            xmlChildRequestData += "<vendor>MOBILE</vendor>";

            xmlChildRequestData += "<APK_Address>1.0</APK_Address>";
            // The one uuid value fills both IMEINo and UUID.
            xmlChildRequestData += "<IMEINo>" + uuid + "</IMEINo>";
            xmlChildRequestData += "<UUID>" + uuid + "</UUID>";

            xmlChildRequestData += "<agentBranch>" + branchCode + "</agentBranch>";
            xmlChildRequestData += "<agentCode>" + agentCode + "</agentCode>";
            xmlChildRequestData += "<agentPassword>" + password + "</agentPassword>";
            // The OTP is placed here exactly as it came from the map.
            xmlChildRequestData += "<encryptOTP>" + otp + "</encryptOTP>";

            xmlChildRequestData += "<androidVersion>" + androidVersionRelease + "</androidVersion>";
            xmlChildRequestData += "<macAddress></macAddress>";
            xmlChildRequestData += "<modelName>" + androidModelName + "</modelName>";


            // Agent password is masked in the log
            Log.d(TAG, " xmlChildRequestData: " + xmlChildRequestData.replaceAll(
                    "(?s)<agentPassword>.*?</agentPassword>", "<agentPassword>****</agentPassword>"));
            Log.d(TAG, " checkSum: " + checkSum);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Executing..pre");
            // Reuses the shared dialog if an earlier call created one. The message is reset each
            // time, and show is skipped when the dialog is already up.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(iRegisterMvpView.getContext());
            }
            progressDialog.setMessage(iRegisterMvpView.getContext().getString(R.string.loading));
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // doInBackground returns the empty string as soon as the call is enqueued, so this
            // runs before the server answers and result is not null here. The real outcome is
            // handled in the OkHttp callbacks.
            if (result == null) {
                Log.i(TAG, "cannot get result");
            } else {
                Log.d(TAG, "Executing.post" + result);
            }

        }

        @Override
        protected String doInBackground(String... params) {

            // The call below is asynchronous, so this empty value is returned at once and carries
            // no response data.
            final String result = "";

            //calling method to create soap Request message
            String xmlSOAPRequest = CommonUtils.xmlSOAPRequest(NAMESPACE,
                    METHOD_NAME_VarifyOTPWebService, xmlChildRequestData, SOAP_ACTION_REQUEST_VarifyOTPWebService);
            AppDebugLog.d(TAG + "xmlSOAPRequest", xmlSOAPRequest.replaceAll(
                    "(?s)<agentPassword>.*?</agentPassword>", "<agentPassword>****</agentPassword>"));


            OkHttpClient client = CommonUtils.RetrofitOKHTTPApiClient();

            Request request = CommonUtils.generateSOAPRequest(CommonUtils.SERVICE_URL,
                    xmlSOAPRequest, SOAP_ACTION_VarifyOTPWebService, checkSum);
            // enqueue runs the call on OkHttp's own threads, so the AsyncTask thread ends right
            // after this line. Both callbacks below run off the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Every IOException, whatever its cause, is reported with the same
                    // connection-error string.
                    final String mMessage = iRegisterMvpView.getContext().getString(R.string.err_internet_connection);
                    AppDebugLog.d("failure Response::::::", mMessage);

                    Handler handler = new Handler(Looper.getMainLooper());
                    // Posted after 1 ms here; the registration task uses 100 ms for the same
                    // alert.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                CommonUtils.alertDialog(iRegisterMvpView.getContext(),
                                        mMessage, iRegisterMvpView.getContext().getString(R.string.okay)
                                        , false, "");
                                AppDebugLog.d(TAG, "Called:::" + mMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppDebugLog.d(TAG, "Called2:::" + mMessage);
                            }
                        }
                    }, 1);

                    // Dismissed on failure as well, so the dialog does not stay up when no
                    // response arrives.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // body().string() reads the whole body once into a String, which is then both
                    // logged and parsed.
                    String mMessage = response.body().string();
                    AppDebugLog.d(TAG + "mMessage", mMessage);
                    AppDebugLog.d(TAG, response.message());
                    AppDebugLog.d(TAG, response.toString());
                    AppDebugLog.d(TAG, response.isSuccessful() + "");
                    AppDebugLog.d(TAG, response.headers().toString());

                    // getVarifyOTPResponse catches its own parse and lookup exceptions, so control
                    // reaches the dismiss below whatever the XML contained.
                    getVarifyOTPResponse(mMessage, response);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
            });
            return result;

        }

    }

    /*---------AsynTask to call the Register WebService On background Thread-------*/
    class CallRegisterWebService extends AsyncTask<String, String, String> {
        /**
         * Built like the verify task's body, but without the OTP, IMEINo, APK and device fields.
         */
        String xmlChildRequestData = "";
        String checkSum = "";
        String agentCode, password, branchCode, uuid;

        public CallRegisterWebService(Map<String, String> xmlChildRequestDataMap) {
            agentCode = TextUtils.htmlEncode(xmlChildRequestDataMap.get("agentCode")); // text, not markup
            password = TextUtils.htmlEncode(xmlChildRequestDataMap.get("password"));
            branchCode = TextUtils.htmlEncode(xmlChildRequestDataMap.get("branchCode"));
            uuid = xmlChildRequestDataMap.get("uuid");

            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmssSSS");
            Date now = new Date();
            String timeStamp = sdf.format(now);

            //creating xmlChildRequestData using hard coded the values
            xmlChildRequestData += "<action>validateRegistration_MS</action>";
            // Registration checksum: the validateRegistration_MS action name together with the
            // same raw map.
            checkSum = CommonUtils.calcChecksum("validateRegistration_MS", xmlChildRequestDataMap);
            xmlChildRequestData += "<checkSum>" + checkSum + "</checkSum>";
            xmlChildRequestData += "<loginUserId>" + agentCode + "</loginUserId>";
            xmlChildRequestData += "<passwd>YOUR_SERVICE_PASSWORD_HASH</passwd>";
            xmlChildRequestData += "<sessionId></sessionId>";
            xmlChildRequestData += "<timeStamp>" + timeStamp + "</timeStamp>";
            xmlChildRequestData += "<uname>MOBILE</uname>";
            xmlChildRequestData += "<vendor>MOBILE</vendor>";

            xmlChildRequestData += "<UUID>" + uuid + "</UUID>";
            xmlChildRequestData += "<agentBranch>" + branchCode + "</agentBranch>";
            xmlChildRequestData += "<agentCode>" + agentCode + "</agentCode>";
            xmlChildRequestData += "<agentPassword>" + password + "</agentPassword>";


            // Agent password is masked in the log
            Log.d(TAG, " xmlChildRequestData: " + xmlChildRequestData.replaceAll(
                    "(?s)<agentPassword>.*?</agentPassword>", "<agentPassword>****</agentPassword>"));
            Log.d(TAG, " checkSum: " + checkSum);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Executing..pre");
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(iRegisterMvpView.getContext());
            }
            progressDialog.setMessage(iRegisterMvpView.getContext().getString(R.string.loading));
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                Log.i(TAG, "cannot get result");
            } else {
                Log.d(TAG, "Executing.post" + result);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            final String result = "";
            // params[0] exists because startRegister executes the task with exactly one argument.
            AppDebugLog.d(TAG, "" + params[0]);

            String xmlSOAPRequest = CommonUtils.xmlSOAPRequest(NAMESPACE,
                    METHOD_NAME_RegisterWebService, xmlChildRequestData, SOAP_ACTION_REQUEST_RegisterWebService);
            AppDebugLog.d(TAG + "xmlSOAPRequest", xmlSOAPRequest.replaceAll(
                    "(?s)<agentPassword>.*?</agentPassword>", "<agentPassword>****</agentPassword>"));

            OkHttpClient client = CommonUtils.RetrofitOKHTTPApiClient();

            Request request = CommonUtils.generateSOAPRequest(CommonUtils.SERVICE_URL,
                    xmlSOAPRequest, SOAP_ACTION_RegisterWebService, checkSum);

            // Same callback flow as the verify task. The only differences are a 100 ms alert delay
            // on failure and getRegisterResponse on success.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    final String mMessage = iRegisterMvpView.getContext().getString(R.string.err_internet_connection);
                    Log.w("failure Response", mMessage);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                CommonUtils.alertDialog(iRegisterMvpView.getContext(),
                                        mMessage, iRegisterMvpView.getContext().getString(R.string.okay)
                                        , false, "");
                                AppDebugLog.d(TAG, "Called:::" + mMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppDebugLog.d(TAG, "Called2:::" + mMessage);
                            }
                        }
                    }, 100);


                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    String mMessage = response.body().string();
                    AppDebugLog.d(TAG + "mMessage", mMessage);
                    AppDebugLog.d(TAG, response.message());
                    AppDebugLog.d(TAG, response.toString());
                    AppDebugLog.d(TAG, response.isSuccessful() + "");
                    AppDebugLog.d(TAG, response.headers().toString());

                    // Parse errors are handled inside getRegisterResponse, so the dialog below is
                    // dismissed after every response that was read.
                    getRegisterResponse(mMessage, response);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
            });
            return result;

        }

    }
}
