/*
 * Shows an agent's collection list by sending a SOAP request built from the agent's codes, session
 * and a checksum, then parsing the XML reply into parallel lists for
 * CollectionSequenceRecyclerAdapter. The request runs when the view is created and again on each
 * refresh click. CallCollectionSequenceWebService builds the request body in its constructor,
 * shows the progress dialog and queues the OkHttp call. The OkHttp callback, which runs off the
 * main thread, passes the reply body to getCollectionSequenceResponse and then dismisses the
 * dialog. Every screen change caused by a reply is posted to the main looper with a delay, and the
 * progressDialog and adapter fields are shared between the task, the callback and those posted
 * runnables.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.welbetro.kulswamydailydeposite.R;
import com.welbetro.kulswamydailydeposite.common.AppDebugLog;
import com.welbetro.kulswamydailydeposite.common.CommonUtils;
import com.welbetro.kulswamydailydeposite.model.AgentModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;

/**
 * A simple {@link Fragment} subclass.
 */
public class CollectionSequenceFragment extends Fragment {
    private static String TAG = CollectionSequenceFragment.class.getSimpleName();
    IWelcomeMvpView iWelcomeMvpView;
    private ProgressDialog progressDialog;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    Button btn_refresh;

    /**
     * Read once, when the fragment is constructed; its agent code, branch code, session id and
     * device number are copied into each request body.
     */
    AgentModel agentModel = AgentModel.getInstance();

    private final String NAMESPACE = "http://ws.mob.datavsn.com/";
    /**
     * The SOAP action is the namespace followed by the method name, and it is handed to
     * generateSOAPRequest with the finished envelope.
     */
    private final String SOAP_ACTION_CollectionSequenceWebService = NAMESPACE + "agentCollectionSequence_MS";
    private final String METHOD_NAME_CollectionSequenceWebService = "agentCollectionSequence_MS";
    private final String SOAP_ACTION_REQUEST_CollectionSequenceWebService = "AgentCollectionSeqReq_MS_1";

    public CollectionSequenceFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_collection_sequence, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(getString(R.string.menu_collection_sequence));

        WelcomeActivity.isBackpressedPossible = false;
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);


        // A vertical linear layout is set before any adapter exists; the adapter is attached only
        // later, from a posted runnable, once a reply has been parsed.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Only agentCode and branchCode go into this map, and it feeds the checksum alone; the
        // initial call and every refresh share the same map.
        Map<String, String> xmlChildRequestDataMap = new HashMap<>();//declaration and instantiation
        xmlChildRequestDataMap.put("agentCode", agentModel.getAgentCode());
        xmlChildRequestDataMap.put("branchCode", agentModel.getBranchCode());

        btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                CommonUtils.preventTwoClick(v);    //prevent double click
                // A new task is built on each click because an AsyncTask instance can be executed
                // only once, and this also gives each request a fresh timestamp.
                new CallCollectionSequenceWebService(xmlChildRequestDataMap).execute("");
            }
        });


        //call soap web service
        new CallCollectionSequenceWebService(xmlChildRequestDataMap).execute("");
    }


    /**
     * Runs on the OkHttp callback thread. It parses the whole reply and reads the first status
     * element: "00" rebuilds the list, and any other value takes the error path. Any exception,
     * such as malformed XML or a missing element, is caught and shown as an alert.
     */
    public void getCollectionSequenceResponse(String response, Response mainRes) throws IOException {


        try {

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // do not expand entity references from the server response
            documentBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(new ByteArrayInputStream(response.getBytes()));

            // NodeList.item returns null when the tag is absent, so a reply without status or
            // errorMsg throws here and ends in the catch block. errorMsg is read before branching
            // because the error path needs it.
            String statusCode = document.getElementsByTagName("status").item(0).getTextContent();
            String errorMsg = document.getElementsByTagName("errorMsg").item(0).getTextContent();

            AppDebugLog.d(TAG + "status: ", statusCode);

            if (statusCode.equalsIgnoreCase("00")) {

                AppDebugLog.d(TAG + "response Success : ", statusCode);

                // These are eleven parallel lists: entry k of each one describes the same customer
                // record.
                List<String> collectionAmount = new ArrayList<>();
                List<String> custAccountNo = new ArrayList<>();
                List<String> collectionDate = new ArrayList<>();
                List<String> customerName = new ArrayList<>();
                List<String> installmentAmt = new ArrayList<>();
                List<String> custAvailBal = new ArrayList<>();
                List<String> custLastTxnDate = new ArrayList<>();
                List<String> custMaturityDate = new ArrayList<>();
                List<String> custOpenDate = new ArrayList<>();
                List<String> installmentBal = new ArrayList<>();
                List<String> collectionStatus = new ArrayList<>();

                // pending collections ("N") are listed first, completed ones ("Y") after
                for (int i = 0; i < document.getElementsByTagName("status").getLength(); i++) {
                    // Record i is made from the i-th element of each tag name, and the number of
                    // status elements bounds i. Every tag must therefore occur at least that often
                    // and in the same record order, or item(i) returns null and the outer catch
                    // shows an alert.
                    AppDebugLog.d(TAG + "response Name : ::" + i + "::", document.getElementsByTagName("customerName").item(i).getTextContent());

                    // Only records whose status is "N", in any letter case, are taken in this
                    // pass; a record with any value other than N or Y appears in neither pass.
                    if (document.getElementsByTagName("collectionStatus").item(i).getTextContent().equalsIgnoreCase("N")) {
                        collectionAmount.add(document.getElementsByTagName("collectionAmount").item(i).getTextContent());
                        custAccountNo.add(document.getElementsByTagName("custAccountNo").item(i).getTextContent());
                        collectionDate.add(document.getElementsByTagName("collectionDate").item(i).getTextContent());
                        customerName.add(document.getElementsByTagName("customerName").item(i).getTextContent());

                        String balance= document.getElementsByTagName("installmentAmt").item(i).getTextContent();
                        // Drops the last two characters, so "12345" becomes "123". The text must
                        // be at least two characters long, otherwise substring throws and the
                        // outer catch shows an alert.
                        String balanceInt = balance.substring(0, balance.length() - 2);
                        AppDebugLog.d(TAG,"balance::after"+balanceInt);

                        installmentAmt.add(balanceInt);

                        custAvailBal.add(document.getElementsByTagName("custAvailBal").item(i).getTextContent());
                        custLastTxnDate.add(document.getElementsByTagName("custLastTxnDate").item(i).getTextContent());
                        custMaturityDate.add(document.getElementsByTagName("custMaturityDate").item(i).getTextContent());
                        custOpenDate.add(document.getElementsByTagName("custOpenDate").item(i).getTextContent());
                        installmentBal.add(document.getElementsByTagName("installmentBal").item(i).getTextContent());
                        collectionStatus.add(document.getElementsByTagName("collectionStatus").item(i).getTextContent());

                    }
                }

                // This second pass walks the same indices and appends the "Y" records after the
                // "N" ones. Within each group the records keep the order the server sent.
                for (int i = 0; i < document.getElementsByTagName("status").getLength(); i++) {
                    AppDebugLog.d(TAG + "response Name : ::" + i + "::", document.getElementsByTagName("customerName").item(i).getTextContent());

                    if (document.getElementsByTagName("collectionStatus").item(i).getTextContent().equalsIgnoreCase("Y")) {
                        collectionAmount.add(document.getElementsByTagName("collectionAmount").item(i).getTextContent());
                        custAccountNo.add(document.getElementsByTagName("custAccountNo").item(i).getTextContent());
                        collectionDate.add(document.getElementsByTagName("collectionDate").item(i).getTextContent());
                        customerName.add(document.getElementsByTagName("customerName").item(i).getTextContent());


                        String balance= document.getElementsByTagName("installmentAmt").item(i).getTextContent();
                        String balanceInt = balance.substring(0, balance.length() - 2);
                        AppDebugLog.d(TAG,"balance::after"+balanceInt);

                        installmentAmt.add(balanceInt);

                        custAvailBal.add(document.getElementsByTagName("custAvailBal").item(i).getTextContent());
                        custLastTxnDate.add(document.getElementsByTagName("custLastTxnDate").item(i).getTextContent());
                        custMaturityDate.add(document.getElementsByTagName("custMaturityDate").item(i).getTextContent());
                        custOpenDate.add(document.getElementsByTagName("custOpenDate").item(i).getTextContent());
                        installmentBal.add(document.getElementsByTagName("installmentBal").item(i).getTextContent());
                        collectionStatus.add(document.getElementsByTagName("collectionStatus").item(i).getTextContent());

                    }
                }

                // The adapter is built on the callback thread but only attached to the
                // RecyclerView inside the runnable posted to the main looper.
                adapter = new CollectionSequenceRecyclerAdapter(getActivity(), collectionAmount, custAccountNo,
                        collectionDate, customerName, installmentAmt,
                        custAvailBal, custLastTxnDate, custMaturityDate, custOpenDate, installmentBal, collectionStatus);
                // View changes must run on the main thread, so setAdapter is posted to the main
                // looper and runs after one second; an exception there is only printed.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {

                            recyclerView.setAdapter(adapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            } else {

                // errorCode is read only on this path, so a successful reply does not need to
                // contain it.
                String errorCode = document.getElementsByTagName("errorCode").item(0).getTextContent();
                final String message = CommonUtils.checkErrorCodeSetMessage(errorCode, errorMsg);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {

                            // Codes "55" and "204" both show a toast, open the login screen and
                            // finish the hosting activity. Any other code shows an alert and
                            // leaves the user on this screen.
                            if (errorCode.equals("55")) {
                                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                final Intent intent = LoginActivity.getStartIntent(getActivity());
                                startActivity(intent);
                                getActivity().finish();

                            } else if (errorCode.equals("204")) {
                                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                final Intent intent = LoginActivity.getStartIntent(getActivity());
                                startActivity(intent);
                                getActivity().finish();


                            } else {
                                CommonUtils.alertDialog(getContext(), message, getString(R.string.okay), false, "");
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);


                // The message is logged straight away, before the posted runnable has shown it.
                AppDebugLog.d(TAG + "response Error : ", message);
            }
        } catch (final Exception e) {
            // This catch covers parse failures, missing elements and too-short installment
            // amounts, and shows the exception's localized message after one second on the main
            // thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    CommonUtils.alertDialog(getContext(), e.getLocalizedMessage(), getString(R.string.okay), false, "");
                }
            }, 1000);

            e.printStackTrace();
            Log.d(TAG, "Exception:" + e.getMessage());
            Log.d(TAG, "Exception:cause" + e.getCause());

        }
    }


    /**
     * The constructor builds the request body, onPreExecute shows the dialog, and doInBackground
     * only queues the HTTP call. The reply is handled in the OkHttp callback, not in
     * onPostExecute.
     */
    class CallCollectionSequenceWebService extends AsyncTask<String, String, String> {
        String xmlChildRequestData = "";
        String checkSum = "";

        public CallCollectionSequenceWebService(Map<String, String> xmlChildRequestDataMap) {

            // The pattern joins day, month, four-digit year, hours, minutes, seconds and
            // milliseconds with no separators, which gives a 17-digit timestamp.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmssSSS");
            Date now = new Date();
            String timeStamp = sdf.format(now);

            // The body is plain concatenated child elements in a fixed order, with each value
            // inserted as it is.
            xmlChildRequestData += "<action>" + METHOD_NAME_CollectionSequenceWebService + "</action>";
            // The checksum covers the method name and the agentCode/branchCode map. It is kept in
            // a field because doInBackground passes it again to generateSOAPRequest.
            checkSum = CommonUtils.calcChecksum(METHOD_NAME_CollectionSequenceWebService, xmlChildRequestDataMap);

            xmlChildRequestData += "<checkSum>" + checkSum + "</checkSum>";
            xmlChildRequestData += "<loginUserId>" + agentModel.getAgentCode()+ "</loginUserId>";
            xmlChildRequestData += "<passwd>PASSWD_HASH_PLACEHOLDER</passwd>";
            xmlChildRequestData += "<sessionId>" + agentModel.getSessionId() + "</sessionId>";
            xmlChildRequestData += "<timeStamp>" + timeStamp + "</timeStamp>";
            xmlChildRequestData += "<uname>" + "MOBILE" + "</uname>";
            xmlChildRequestData += "<vendor>" + "MOBILE" + "</vendor>";
            xmlChildRequestData += "<UUID>" + agentModel.getAgentIMEINumber() + "</UUID>";
            xmlChildRequestData += "<agentBranch>" + agentModel.getBranchCode() + "</agentBranch>";
            xmlChildRequestData += "<agentCode>" + agentModel.getAgentCode() + "</agentCode>";

            Log.d(TAG, " checkSum: " + checkSum);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Executing..pre");
            // A single dialog is reused across refreshes, and it is shown only when not already
            // visible, so repeated clicks do not stack dialogs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
            }
            progressDialog.setMessage(getContext().getString(R.string.loading));
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Because doInBackground only queues the call, this runs right after queuing, before
            // any reply has arrived.
            super.onPostExecute(result);

            if (result == null) {
                Log.i(TAG, "cannot get result");
            } else {
                Log.d(TAG, "Executing.post" + result);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty: the call is asynchronous, so nothing from the reply can be returned
            // here.
            String result = "";
            // Every caller passes "" as the single parameter, and it is only logged.
            AppDebugLog.d(TAG, "" + params[0]);
            String xmlSOAPRequest = CommonUtils.xmlSOAPRequest(NAMESPACE, METHOD_NAME_CollectionSequenceWebService, xmlChildRequestData, SOAP_ACTION_REQUEST_CollectionSequenceWebService);
            AppDebugLog.d(TAG + "xmlSOAPRequest", xmlSOAPRequest);
            OkHttpClient client = CommonUtils.RetrofitOKHTTPApiClient();

            Request request = CommonUtils.generateSOAPRequest(CommonUtils.SERVICE_URL, xmlSOAPRequest, SOAP_ACTION_CollectionSequenceWebService, checkSum);
            // enqueue returns at once; onFailure or onResponse later runs on an OkHttp thread.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (getContext() == null) {
                        return; // the screen was left before the call failed
                    }
                    // Every transport failure gets the same internet-connection message, whatever
                    // the IOException was.
                    final String mMessage = getContext().getString(R.string.err_internet_connection);
                    Log.w("failure Response", mMessage);
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The alert must be shown on the main thread, so it is posted there with a 100
                    // ms delay.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {

                                CommonUtils.alertDialog(getContext(), mMessage, getString(R.string.okay), false, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);

                    // The dialog is dismissed here, and again in onResponse, because those two
                    // callbacks are the only points where the request is known to have finished.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {


                    // The body is read into a string once, because an OkHttp response body can be
                    // consumed only a single time.
                    String mMessage = response.body().string();
                    AppDebugLog.d(TAG + "mMessage", mMessage);
                    AppDebugLog.d(TAG, response.message());
                    AppDebugLog.d(TAG, response.toString());
                    AppDebugLog.d(TAG, "" + response.isSuccessful());
                    AppDebugLog.d(TAG, response.headers().toString());
                    // Parsing runs before the dismiss below, so the dialog closes after the reply
                    // is handled, while the posted setAdapter or alert is still pending.
                    getCollectionSequenceResponse(mMessage, response);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }


                }
            });

            return result;
        }
    }


}
