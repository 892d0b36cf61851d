/*
 * Logs the agent out through a SOAP web service and, on success, sends the user back to the login
 * screen. startLogout builds a checksum map from the shared AgentModel and starts
 * CallLogoutWebService. That task's constructor assembles the XML body fields, and doInBackground
 * wraps them in a SOAP envelope and enqueues an asynchronous OkHttp call. The OkHttp callback
 * passes the response text to getLogoutResponse, which parses the status and either opens
 * LoginActivity and finishes the welcome screen or shows an error alert on the main thread. One
 * progressDialog field is shown in onPreExecute and dismissed from the network callback, not from
 * onPostExecute.
 */
package com.welbetro.kulswamydailydeposite.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welbetro.kulswamydailydeposite.R;
import com.welbetro.kulswamydailydeposite.common.AppDebugLog;
import com.welbetro.kulswamydailydeposite.common.CommonUtils;
import com.welbetro.kulswamydailydeposite.model.AgentModel;
import com.welbetro.kulswamydailydeposite.model.DataManager;
import com.welbetro.kulswamydailydeposite.view.IWelcomeMvpView;
import com.welbetro.kulswamydailydeposite.view.LoginActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.w3c.dom.Document;

public class WelcomePresenter<V extends IWelcomeMvpView> extends BasePresenter<V>
        implements IWelcomeMvpPresenter<V> {


    private static final String TAG = WelcomePresenter.class.getSimpleName();

    /**
     * Shared singleton holding the agent's code, branch, session id and device identifier; every
     * body field below is read from it when the task is constructed.
     */
    AgentModel agentModel=AgentModel.getInstance();

    /**
     * NAMESPACE, the method name and the request name go into CommonUtils.xmlSOAPRequest, and the
     * SOAP action goes with the checksum into CommonUtils.generateSOAPRequest; the method name is
     * also the action element and the first checksum input.
     */
    String NAMESPACE = "http://ws.mob.service.example/";
    String SOAP_ACTION_LogoutWebService = "http://ws.mob.service.example/agentMobileLogout_MS";
    String METHOD_NAME_LogoutWebService = "agentMobileLogout_MS";
    String SOAP_ACTION_REQUEST_LogoutWebService = "AgentLogOutReq_MS_1";

    /**
     * Kept on the presenter so repeated logout attempts reuse one dialog; it is created on first
     * use with the view's context.
     */
    private ProgressDialog progressDialog;

    /**
     * Used for its Context and finishWelcomeActivity, including from the network callback, so it
     * must stay usable until the reply is handled.
     */
    private IWelcomeMvpView iWelcomeMvpView;


    public WelcomePresenter(DataManager dataManager, IWelcomeMvpView iWelcomeMvpView) {
        super(dataManager);
        this.iWelcomeMvpView = iWelcomeMvpView;
    }


    @Override
    public void startLogout(Map<String, String> xmlChildRequestDataMap) {
        // The checksum input holds just agentCode and branchCode from AgentModel; the same two
        // values are also sent as agentCode and agentBranch in the body.
        Map<String, String> requestDataMap=new HashMap<String, String>();

        requestDataMap.put("agentCode",agentModel.getAgentCode());
        requestDataMap.put("branchCode",agentModel.getBranchCode());
        // Returns at once; the task's work continues on AsyncTask threads and then on OkHttp's
        // dispatcher.
        new CallLogoutWebService(requestDataMap).execute("");

    }

    @Override
    public void openLoginActivity() {
        // Called by getLogoutResponse before finishWelcomeActivity, so the login screen is started
        // while the welcome activity still exists.
        Context context=iWelcomeMvpView.getContext();
        Intent intent=LoginActivity.getStartIntent(context);
        context.startActivity(intent);
    }


    /**
     * doInBackground returns right after enqueueing the call, so onPostExecute runs before the
     * server answers; all reply handling lives in the OkHttp Callback.
     */
    class CallLogoutWebService extends AsyncTask<String, String, String> {

        /**
         * XML child elements sent inside the SOAP body; built once in the constructor and read in
         * doInBackground.
         */
        String xmlChildRequestData="";
        /**
         * Kept as a field because the checksum is sent twice: inside the body and to
         * CommonUtils.generateSOAPRequest.
         */
        String checkSum="";

        public CallLogoutWebService(Map<String, String> xmlChildRequestDataMap) {
            //record current date time
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmssSSS");
            Date now = new Date();
            // Gives 17 digits with no separators: two for day, two for month, four for year, then
            // 24-hour hour, minutes, seconds (two each) and three for milliseconds.
            String timeStamp = sdf.format(now);

            //get os details
            String release = android.os.Build.VERSION.RELEASE;
            String model = android.os.Build.MODEL;

            // Elements are appended in this order: action, checkSum, loginUserId, passwd,
            // sessionId, timeStamp, uname, vendor, UUID, agentBranch, agentCode.
            xmlChildRequestData +="<action>"+METHOD_NAME_LogoutWebService+"</action>";
            //calculate checkSum and put in requestData
            checkSum = CommonUtils.calcChecksum(METHOD_NAME_LogoutWebService, xmlChildRequestDataMap);
            xmlChildRequestData += "<checkSum>" + checkSum + "</checkSum>";

            xmlChildRequestData += "<loginUserId>"+agentModel.getAgentCode()+"</loginUserId>";
            xmlChildRequestData += "<passwd>PASSWD_HASH_PLACEHOLDER</passwd>";
            xmlChildRequestData += "<sessionId>"+agentModel.getSessionId()+"</sessionId>";
            xmlChildRequestData += "<timeStamp>"+timeStamp+"</timeStamp>";
            xmlChildRequestData += "<uname>MOBILE</uname>";
            xmlChildRequestData += "<vendor>MOBILE</vendor>";
            // UUID carries the value AgentModel holds as the IMEI number.
            xmlChildRequestData += "<UUID>"+agentModel.getAgentIMEINumber()+"</UUID>";
            xmlChildRequestData += "<agentBranch>" + agentModel.getBranchCode() + "</agentBranch>";
            xmlChildRequestData += "<agentCode>" + agentModel.getAgentCode() + "</agentCode>";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Executing..pre");

            // Created once and reused; the isShowing check avoids calling show on a dialog that is
            // already visible.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(iWelcomeMvpView.getContext());
            }
            progressDialog.setMessage(iWelcomeMvpView.getContext().getString(R.string.loading));
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only logs; dismissal and navigation happen in the OkHttp callback because the
            // response has not arrived yet.
            if (result == null) {
                Log.i(TAG, "cannot get result");
            } else {
                Log.d(TAG, "Executing.post" + result);
            }

        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";

            // params[0] is the argument passed to execute in startLogout and is only logged.
            AppDebugLog.d(TAG, "" + params[0]);


            //generate SOAP request and call service
            String xmlSOAPRequest = CommonUtils.xmlSOAPRequest(NAMESPACE, METHOD_NAME_LogoutWebService, xmlChildRequestData, SOAP_ACTION_REQUEST_LogoutWebService);
            AppDebugLog.d(TAG + "xmlSOAPRequest", xmlSOAPRequest);


            // enqueue runs the call on OkHttp's own threads, so doInBackground does not wait for
            // the reply.
            OkHttpClient client = CommonUtils.RetrofitOKHTTPApiClient();

            // The request goes to CommonUtils.SERVICE_URL and carries the SOAP action and checksum
            // alongside the envelope.
            client.newCall(CommonUtils.generateSOAPRequest(CommonUtils.SERVICE_URL, xmlSOAPRequest, SOAP_ACTION_LogoutWebService, checkSum)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Runs on an OkHttp background thread, so the alert is posted to the main
                    // looper after 100 ms instead of being shown here.
                    final String mMessage = iWelcomeMvpView.getContext().getString(R.string.err_internet_connection);
                    AppDebugLog.d(TAG, "cause: " + e.getCause());
                    Log.w("failure Response", mMessage);
                    Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Exceptions from showing the alert are printed and swallowed so the
                            // posted Runnable does not throw on the main thread.
                            try {
                                CommonUtils.alertDialog(iWelcomeMvpView.getContext(), mMessage, iWelcomeMvpView.getContext().getString(R.string.okay), false, "");
                            } catch (Exception ee) {
                                ee.printStackTrace();

                            }
                        }
                    }, 100);

                    // Dismissed on the failure path so the loading dialog does not stay up after a
                    // network error.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    //read and log response
                    String mMessage = response.body().string();
                    AppDebugLog.d(TAG + "mMessage", mMessage);
                    AppDebugLog.d(TAG, response.message());
                    AppDebugLog.d(TAG, response.toString());
                    AppDebugLog.d(TAG, response.isSuccessful() + "");
                    AppDebugLog.d(TAG, response.headers().toString());

                    //execute response here
                    getLogoutResponse(mMessage,response);

                    // Dismissed after getLogoutResponse returns; that method catches its own
                    // parsing and lookup errors.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
            });

            return result;
        }
    }

    /**
     * Expects an XML reply with status and errorMsg elements, plus errorCode when status is not
     * 00; only the first element of each name is read.
     */
    public void getLogoutResponse(String response, Response mainRes) throws IOException {

        try {
            //parse response
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entity references are not expanded while parsing the server reply.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The text is turned into bytes with the platform default charset before parsing.
            final Document document = db.parse(new ByteArrayInputStream(response.getBytes()));

            // If status or errorMsg is absent, item(0) is null and the resulting
            // NullPointerException goes to the catch block, which shows its message.
            final String status_code = document.getElementsByTagName("status").item(0).getTextContent();
            String errorMsg = document.getElementsByTagName("errorMsg").item(0).getTextContent();


            AppDebugLog.d(TAG + "status: ", status_code);

            // Only the exact string 00 counts as success; for example 0 or 000 takes the error
            // branch.
            if (status_code.equals("00")) {

                AppDebugLog.d(TAG, "Login Activity called status00");
                openLoginActivity();
                iWelcomeMvpView.finishWelcomeActivity();

            } else {
                //show error msg

                String errorCode = document.getElementsByTagName("errorCode").item(0).getTextContent();

                // CommonUtils turns the server's errorCode, together with errorMsg, into the text
                // shown to the user.
                final String message = CommonUtils.checkErrorCodeSetMessage(errorCode, errorMsg);

                // Posted to the main looper because this method runs on the OkHttp callback
                // thread.
                Handler h = new Handler(Looper.getMainLooper());
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CommonUtils.alertDialog(iWelcomeMvpView.getContext(), message, iWelcomeMvpView.getContext().getString(R.string.okay), false, "");
                        } catch (Exception ee) {
                            ee.printStackTrace();

                        }
                    }
                }, 100);

                AppDebugLog.d(TAG + "response Error : ", message);
            }


        } catch (final Exception e) {
            //catch parser exception here
            Handler h = new Handler(Looper.getMainLooper());
            // Parse and lookup errors show the exception's localized message after one second,
            // longer than the 100 ms used on the other alert paths.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        CommonUtils.alertDialog(iWelcomeMvpView.getContext(), e.getLocalizedMessage(), iWelcomeMvpView.getContext().getString(R.string.okay), false, "");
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

}
