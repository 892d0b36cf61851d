/*
 * Sends an agent's login as a SOAP request and, when the reply succeeds, fills the shared
 * AgentModel and moves from the login screen to the welcome screen. startLogin builds a
 * CallLoginWebService task, and the task's constructor assembles the XML body and its checksum.
 * onPreExecute shows the progress dialog on the main thread. doInBackground wraps the body in a
 * SOAP envelope and hands it to OkHttp with enqueue. The reply therefore arrives in an OkHttp
 * callback rather than in onPostExecute, and getResponse parses it there. Every error dialog is
 * posted to the main looper through a Handler, and the shared progress dialog is closed from the
 * callbacks.
 */
package com.welbetro.kulswamydailydeposite.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.welbetro.kulswamydailydeposite.R;
import com.welbetro.kulswamydailydeposite.common.AppDebugLog;
import com.welbetro.kulswamydailydeposite.common.CommonUtils;
import com.welbetro.kulswamydailydeposite.model.AgentModel;
import com.welbetro.kulswamydailydeposite.model.DataManager;
import com.welbetro.kulswamydailydeposite.view.ILoginMvpView;
import com.welbetro.kulswamydailydeposite.view.WelcomeActivity;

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
import okhttp3.Response;

import org.w3c.dom.Document;

public class LoginPresenter<V extends ILoginMvpView> extends BasePresenter<V> implements ILoginMvpPresenter<V> {

    private static final String TAG = LoginPresenter.class.getSimpleName();
    /**
     * Taken once, when the presenter is built. All login data from the reply is written into this
     * object.
     */
    AgentModel agentModel = AgentModel.getInstance();

    //SOAP Webservice parameters
    String NAMESPACE = "http://ws.mob.vendor.example/";
    /**
     * SOAP action passed to generateSOAPRequest. The method name below is used three times: as the
     * envelope method, as the action element and as the checksum input.
     */
    String SOAP_ACTION_LoginWebService = "http://ws.mob.vendor.example/validateLoginDetails_MS";
    String METHOD_NAME_LoginWebService = "validateLoginDetails_MS";
    /**
     * Passed to xmlSOAPRequest together with the namespace, the method name and the child XML.
     */
    String SOAP_ACTION_REQUEST_LoginWebService = "UserLoginMobileRequest_MS_1";
    /**
     * Created on the first request with the view's context and reused afterwards, so later logins
     * only update its message.
     */
    private ProgressDialog progressDialog;
    private ILoginMvpView iLoginMvpView;

    public LoginPresenter(DataManager dataManager, ILoginMvpView iLoginMvpView) {
        super(dataManager);

        this.iLoginMvpView = iLoginMvpView;
    }


    /**
     * Each call creates a new task. The map must hold agentCode, password, branchCode and uuid,
     * which the task constructor reads. The empty string passed to execute only reaches the debug
     * log in doInBackground.
     */
    @Override
    public void startLogin(Map<String, String> xmlChildRequestDataMap) {

        new CallLoginWebService(xmlChildRequestDataMap).execute("");
    }

    /**
     * Runs on the OkHttp callback thread with the raw reply text. A status of 00 counts as
     * success. Any other status shows the message mapped from errorCode. Any parse or lookup
     * failure shows the exception's own text.
     */
    public void getResponse(String mMessage, final Response response) throws IOException {
        try {


            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // Reject DOCTYPE declarations so the response cannot pull in external entities
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Parser does not support the feature; parse as before
            }
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // getBytes uses the platform default charset to turn the reply text back into bytes
            // for the parser.
            Document document = documentBuilder.parse(new ByteArrayInputStream(mMessage.getBytes()));

            String status_code = document.getElementsByTagName("status").item(0).getTextContent();
            // errorMsg is read before status is tested, so every reply must contain both elements.
            // For an absent tag, item(0) returns null and getTextContent throws, which sends even
            // a 00 reply into the catch block.
            String errorMsg = document.getElementsByTagName("errorMsg").item(0).getTextContent();
            AppDebugLog.d(TAG + "status: ", status_code);
            if (status_code.equals("00")) {
                AppDebugLog.d(TAG, "Welcome Activity called status00");

                // Filled before the welcome screen starts, so that screen can read the agent data.
                // If any field tag is missing, setAgentData throws, no screen is opened and the
                // catch block shows the error.
                setAgentData(document);

                openWelcomeActivity();

                // Reached only on success. Every error path leaves the login view open.
                iLoginMvpView.finishLoginActivity();
            } else {
                // Read only on the error path. checkErrorCodeSetMessage turns the code and
                // errorMsg into the text shown to the user.
                String errorCode = document.getElementsByTagName("errorCode").item(0).getTextContent();
                final String message = CommonUtils.checkErrorCodeSetMessage(errorCode, errorMsg);
                // Dialogs have to be built on the main thread, so the alert is posted to the main
                // looper with a 100 ms delay. Failures while showing it are only printed.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CommonUtils.alertDialog(
                                    iLoginMvpView.getContext(),
                                    message,
                                    iLoginMvpView.getContext().getString(R.string.okay),
                                    false,
                                    "");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
                AppDebugLog.d(TAG + "response Error : ", message);
            }
        } catch (final Exception e) {
            // Reached by parse errors, missing elements, and failures in setAgentData or
            // navigation alike. The exception's localized message is shown one second later on the
            // main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        CommonUtils.alertDialog(
                                iLoginMvpView.getContext(),
                                e.getLocalizedMessage(),
                                iLoginMvpView.getContext().getString(R.string.okay),
                                false,
                                "");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }, 1000);
            e.printStackTrace();
            Log.d(TAG, "Exception:" + e.getMessage());
            Log.d(TAG, "Exception:cause" + e.getCause());
        }
    }

    /**
     * Copies the first text of each listed element into AgentModel, one tag after another. Three
     * tag names differ from their setters: sessionID, agentMobNo and drawingPower. A missing tag
     * throws a NullPointerException after the earlier fields have been written, which leaves the
     * model partly updated. That exception reaches the catch block in getResponse.
     */
    private void setAgentData(Document document) {

        if (document != null) {


            agentModel.setAgentAccount(document.getElementsByTagName("agentAccount").item(0).getTextContent());
            agentModel.setAgentBalance(document.getElementsByTagName("agentBalance").item(0).getTextContent());
            agentModel.setAgentCode(document.getElementsByTagName("agentCode").item(0).getTextContent());
            agentModel.setAgentJoinDate(document.getElementsByTagName("agentJoinDate").item(0).getTextContent());
            agentModel.setAgentName(document.getElementsByTagName("agentName").item(0).getTextContent());
            agentModel.setBranchCode(document.getElementsByTagName("branchCode").item(0).getTextContent());
            agentModel.setSessionId(document.getElementsByTagName("sessionID").item(0).getTextContent());
            agentModel.setSessionTimeOut(document.getElementsByTagName("sessionTimeOut").item(0).getTextContent());
            agentModel.setAgentAccount(document.getElementsByTagName("agentAccount").item(0).getTextContent());
            agentModel.setAgentMobileNumber(document.getElementsByTagName("agentMobNo").item(0).getTextContent());
            agentModel.setLimitSanctioned(document.getElementsByTagName("limitSanctioned").item(0).getTextContent());
            agentModel.setReviewDate(document.getElementsByTagName("reviewDate").item(0).getTextContent());
            agentModel.setDrawingPowar(document.getElementsByTagName("drawingPower").item(0).getTextContent());


        }
    }

    /**
     * Starts the welcome screen from the view's context. getResponse calls this only after
     * setAgentData has filled the model.
     */
    @Override
    public void openWelcomeActivity() {
        Context context = iLoginMvpView.getContext();
        Intent intent = WelcomeActivity.getStartIntent(context);
        context.startActivity(intent);

    }

    /**
     * One task per login attempt. The request body and checksum are fixed in the constructor, so
     * they reflect the map and the clock at the moment startLogin runs.
     */
    class CallLoginWebService extends AsyncTask<String, String, String> {

        String xmlChildRequestData = "";
        String checkSum = "";
        private String agentCode;
        private String branchCode;
        private String password;
        private String uuid;

        public CallLoginWebService(Map<String, String> xmlChildRequestDataMap) {

            this.agentCode = TextUtils.htmlEncode(xmlChildRequestDataMap.get("agentCode")); // text, not markup
            this.password = TextUtils.htmlEncode(xmlChildRequestDataMap.get("password"));
            this.branchCode = TextUtils.htmlEncode(xmlChildRequestDataMap.get("branchCode"));
            // The uuid goes into the IMEINo and UUID elements as given. It is also stored in
            // AgentModel before any reply arrives.
            this.uuid = xmlChildRequestDataMap.get("uuid");
            agentModel.setAgentIMEINumber(uuid);
            // The pattern yields 17 digits: two each for day and month, four for the year, then
            // two each for hours, minutes and seconds, and three for milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmssSSS");
            Date now = new Date();
            String timeStamp = sdf.format(now);
            String androidVersionRelease = Build.VERSION.RELEASE;
            String androidModelName = Build.MODEL;


            // The append order below sets the element order of the request body.
            xmlChildRequestData += "<action>" + METHOD_NAME_LoginWebService + "</action>";
            // The checksum is computed from the method name and the original map, before any
            // escaping. doInBackground passes it again to generateSOAPRequest.
            checkSum = CommonUtils.calcChecksum(METHOD_NAME_LoginWebService, xmlChildRequestDataMap);
            xmlChildRequestData += "<checkSum>" + checkSum + "</checkSum>";
            xmlChildRequestData += "<loginUserId>" + agentCode + "</loginUserId>";
            xmlChildRequestData += "<passwd>SERVICE_PASSWORD_HASH</passwd>";
            xmlChildRequestData += "<sessionId></sessionId>";
            xmlChildRequestData += "<timeStamp>" + timeStamp + "</timeStamp>";
            xmlChildRequestData += "<uname>" + "MOBILE" + "</uname>";
            xmlChildRequestData += "<vendor>" + "MOBILE" + "</vendor>";
            xmlChildRequestData += "<APK_Address>" + "1.0" + "</APK_Address>";
            xmlChildRequestData += "<IMEINo>" + uuid + "</IMEINo>";
            xmlChildRequestData += "<UUID>" + uuid + "</UUID>";
            xmlChildRequestData += "<agentBranch>" + branchCode + "</agentBranch>";
            xmlChildRequestData += "<agentCode>" + agentCode + "</agentCode>";
            xmlChildRequestData += "<agentPassword>" + password + "</agentPassword>";
            xmlChildRequestData += "<androidVersion>" + androidVersionRelease + "</androidVersion>";
            xmlChildRequestData += "<macAddress></macAddress>";
            xmlChildRequestData += "<macOrAdvId></macOrAdvId>";
            xmlChildRequestData += "<modelName>" + androidModelName + "</modelName>";
            xmlChildRequestData += "<otherInfo></otherInfo>";


        }

        /**
         * Runs on the main thread before doInBackground. The dialog is shown only when it is not
         * already visible, so a second show is not stacked on the reused dialog.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Executing..pre");

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(iLoginMvpView.getContext());
            }
            progressDialog.setMessage(iLoginMvpView.getContext().getString(R.string.loading));
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        /**
         * doInBackground returns as soon as the call is queued, so this runs before the server
         * replies and result is always the empty string. The real outcome is handled in the OkHttp
         * callbacks.
         */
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

            // Stays empty: enqueue is asynchronous, so nothing from the network is assigned before
            // the method returns.
            String result = "";
            AppDebugLog.d(TAG, "" + params[0]);
            // Wraps the child XML in a SOAP envelope built from the namespace, the method name and
            // the request name.
            String xmlSOAPRequest = CommonUtils.xmlSOAPRequest(NAMESPACE, METHOD_NAME_LoginWebService, xmlChildRequestData, SOAP_ACTION_REQUEST_LoginWebService);

            OkHttpClient client = CommonUtils.RetrofitOKHTTPApiClient();
            Call call = client.newCall(CommonUtils.generateSOAPRequest(
                    CommonUtils.SERVICE_URL,
                    xmlSOAPRequest,
                    SOAP_ACTION_LoginWebService,
                    checkSum));
            // enqueue runs the call on OkHttp's own threads and returns at once. Both callbacks
            // run there, not on the main thread, which is why every dialog is posted through a
            // main-looper Handler.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure, and a body that could not be read in onResponse, both
                    // show this internet-connection message rather than the exception text.
                    final String mMessage = iLoginMvpView.getContext().getString(R.string.err_internet_connection);
                    AppDebugLog.d(TAG, "cause: " + e.getCause());
                    Log.w("failure Response", mMessage);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.alertDialog(
                                        iLoginMvpView.getContext(),
                                        mMessage,
                                        iLoginMvpView.getContext().getString(R.string.okay),
                                        false,
                                        "");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                    // Closes the shared dialog opened in onPreExecute.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    String mMessage;
                    try {
                        // string() reads the whole body in one go, and an OkHttp body can be
                        // consumed only once.
                        mMessage = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e); // the body was lost on the way: tell the user, close the dialog
                        return;
                    }
                    AppDebugLog.d(TAG, response.message());
                    AppDebugLog.d(TAG, response.toString());
                    AppDebugLog.d(TAG, "" + response.isSuccessful());
                    AppDebugLog.d(TAG, response.headers().toString());


                    // Every reply body is parsed whatever its HTTP status, and a body that is not
                    // XML ends in the catch block of getResponse.
                    getResponse(mMessage, response);

                    // Dismissed only after getResponse returns, so the dialog stays up while the
                    // data is stored and the welcome screen is started.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                }
            });
            return result;
        }

    }


}
