/*
 * Lets an agent pick a search field, type a value and fetch matching customer accounts from a SOAP
 * service, then lists them. onViewCreated wires the spinner, whose choice is kept in
 * selectedSpinnerString, and the search button. A click builds a map of the search inputs and
 * starts CallSearchCustomerWebService. That task's constructor assembles the request body,
 * onPreExecute shows a shared progress dialog, and doInBackground enqueues an OkHttp call whose
 * callback hands the raw reply to getSearchCustomerResponse. That method parses the XML reply and,
 * on the main thread, attaches a ListAccountsRecyclerAdapter, shows an error, or returns to login.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.app.Activity;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import okhttp3.Response;

import org.w3c.dom.Document;

/**
 * This fragment searches the agent's customer accounts and lists the results.
 */
public class ListAccountsFragment extends Fragment {

    /**
     * Log tag; it is also joined with suffixes such as "xmlSOAPRequest" or "status: " to tell log
     * lines apart.
     */
    private static String TAG = ListAccountsFragment.class.getSimpleName();
    IWelcomeMvpView iWelcomeMvpView;
    RecyclerView recyclerView;
    /**
     * Replaced on each successful search in getSearchCustomerResponse; it is built on the network
     * thread and attached to recyclerView later on the main thread.
     */
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    EditText searchEditText;
    Button searchBtn;
    Spinner spinner_search_title;
    /**
     * Shared singleton that supplies the agent code, branch code and session id for both the
     * checksum map and the request body.
     */
    AgentModel agentModel = AgentModel.getInstance();
    /**
     * Created on the first search and reused after that; it is dismissed by the OkHttp callbacks,
     * not by onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Passed alone to CommonUtils.xmlSOAPRequest, and joined with
     * METHOD_NAME_SearchCustomerWebService to form the SOAP action given to
     * CommonUtils.generateSOAPRequest.
     */
    private final String NAMESPACE = "http://ws.mob.datavsn.com/";
    private final String SOAP_ACTION_SearchCustomerWebService = "http://ws.mob.datavsn.com/getAgentCustAccountDetailsInfo_MS";
    private final String METHOD_NAME_SearchCustomerWebService = "getAgentCustAccountDetailsInfo_MS";
    /**
     * Passed as the last argument of CommonUtils.xmlSOAPRequest, after the namespace, method name
     * and child elements.
     */
    private final String SOAP_ACTION_REQUEST_SearchCustomerWebService = "AgentInfoReq_MS_1";
    /**
     * Label of the current spinner choice; the request builder compares it with the same string
     * resources to decide which search element gets the text.
     */
    String selectedSpinnerString;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list_accounts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.menu_list_accounts));
        WelcomeActivity.isBackpressedPossible = true;
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The layout manager is set before any adapter exists, so the list stays empty until a
        // search succeeds.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        searchEditText = (EditText) view.findViewById(R.id.searchEditText);

        spinner_search_title = (Spinner) view.findViewById(R.id.spinner_search_title);

        spinner_search_title.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item is one of the four labels added below, so the hint reads the Search
                // string, a space and that label, and the same label becomes the search field.
                String item = parent.getItemAtPosition(position).toString();
                searchEditText.setHint(getString(R.string.Search) + " " + item);
                selectedSpinnerString = item;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        // The order of these four labels is the order shown in the spinner. Their text must stay
        // identical to the getString comparisons in CallSearchCustomerWebService, because matching
        // is by string equality.
        categories.add(getString(R.string.cust_id));
        categories.add(getString(R.string.mobile_no));
        categories.add(getString(R.string.account_no));
        categories.add(getString(R.string.name));

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner_search_title.setAdapter(dataAdapter);


        searchBtn = (Button) view.findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.preventTwoClick(v);
                onSearchButtonClicked();
            }
        });

    }

    private void onSearchButtonClicked() {
        // The raw text, which may be empty, goes unchanged into the checksum map; only the task
        // constructor escapes it.
        String searchString = searchEditText.getText().toString();
        validateSearchData(searchString);
        // This map feeds CommonUtils.calcChecksum in the task constructor, so changing its keys or
        // values changes the checksum. searchString and selectedSpinnerString are also read back
        // from it.
        Map<String, String> xmlChildRequestDataMap = new HashMap<String, String>();
        xmlChildRequestDataMap.put("searchString", searchString);
        xmlChildRequestDataMap.put("selectedSpinnerString", selectedSpinnerString);
        xmlChildRequestDataMap.put("agentCode", agentModel.getAgentCode());
        xmlChildRequestDataMap.put("branchCode", agentModel.getBranchCode());

        // Closes the soft keyboard tied to the search field's window before the request starts.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        // A new task is created on each click because an AsyncTask instance can run only once; the
        // "" argument is only logged in doInBackground.
        new CallSearchCustomerWebService(xmlChildRequestDataMap).execute("");
    }

    private void validateSearchData(String searchString) {

    }

    /**
     * Inner (non-static) task, so it can use the fragment's agentModel, progressDialog and
     * getString. The whole request body is built in the constructor on the calling thread, before
     * execute.
     */
    class CallSearchCustomerWebService extends AsyncTask<String, String, String> {

        String searchString;
        String selectedSpinnerString;
        String xmlChildRequestData = "";
        /**
         * Kept as a field because doInBackground passes the same value to
         * CommonUtils.generateSOAPRequest, besides embedding it in the body.
         */
        String checkSum = "";

        public CallSearchCustomerWebService(Map<String, String> xmlChildRequestDataMap) {
            this.searchString = TextUtils.htmlEncode(xmlChildRequestDataMap.get("searchString")); // text, not markup
            this.selectedSpinnerString = xmlChildRequestDataMap.get("selectedSpinnerString");
            // The pattern gives 17 digits: two each for day, month, hour, minute and second, four
            // for the year and three for milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmssSSS");
            Date now = new Date();
            String timeStamp = sdf.format(now);

            xmlChildRequestData += "<action>getAgentCustAccountDetailsInfo_MS</action>";

            // Computed from the unescaped map values. For a search of A&B, the checksum covers A&B
            // while the body carries A&amp;B.
            checkSum = CommonUtils.calcChecksum(METHOD_NAME_SearchCustomerWebService, xmlChildRequestDataMap);

            xmlChildRequestData += "<checkSum>" + checkSum + "</checkSum>";
            xmlChildRequestData += "<loginUserId>" + agentModel.getAgentCode() + "</loginUserId>";
            xmlChildRequestData += "<passwd>PASSWORD_HASH_PLACEHOLDER</passwd>";

            xmlChildRequestData += "<sessionId>" + agentModel.getSessionId() + "</sessionId>";
            xmlChildRequestData += "<timeStamp>" + timeStamp + "</timeStamp>";
            xmlChildRequestData += "<uname>MOBILE</uname>";
            xmlChildRequestData += "<vendor>MOBILE</vendor>";
            AppDebugLog.d(TAG, "selectedSpinnerString " + selectedSpinnerString + "searchString  " + searchString);
            // When selectedSpinnerString matches a label, exactly one of the four field elements
            // gets the text, and the other three are still sent but empty. For example, the mobile
            // number label fills mobileNo and leaves accountNo, customerId and name blank. A null
            // selectedSpinnerString would throw at this equals call.
            if (selectedSpinnerString.equals(getString(R.string.account_no))) {
                xmlChildRequestData += "<accountNo>" + searchString + "</accountNo>";
            } else
                xmlChildRequestData += "<accountNo>" + "" + "</accountNo>";
            xmlChildRequestData += "<agentBranch>" + agentModel.getBranchCode() + "</agentBranch>";
            xmlChildRequestData += "<agentCode>" + agentModel.getAgentCode() + "</agentCode>";
            if (selectedSpinnerString.equals(getString(R.string.cust_id))) {
                xmlChildRequestData += "<customerId>" + searchString + "</customerId>";
            } else
                xmlChildRequestData += "<customerId>" + "" + "</customerId>";
            if (selectedSpinnerString.equals(getString(R.string.mobile_no))) {
                xmlChildRequestData += "<mobileNo>" + searchString + "</mobileNo>";
            } else
                xmlChildRequestData += "<mobileNo>" + "" + "</mobileNo>";
            if (selectedSpinnerString.equals(getString(R.string.name))) {
                xmlChildRequestData += "<name>" + searchString + "</name>";
            } else
                xmlChildRequestData += "<name>" + "" + "</name>";
            AppDebugLog.d(TAG, "name" + searchString);
            // The three request elements are always sent empty, in the order One, Three, Two.
            xmlChildRequestData += "<requestOne></requestOne>";

            xmlChildRequestData += "<requestThree></requestThree>";
            xmlChildRequestData += "<requestTwo></requestTwo>";

            Log.d(TAG, " checkSum: " + checkSum);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Executing..pre");

            // Runs on the main thread; the dialog is created once per fragment instance and its
            // message is reset on each search.
            if (progressDialog == null) progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getContext().getString(R.string.loading));
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // doInBackground returns as soon as the call is queued, so this runs before the reply
            // arrives and only logs; results are handled in the OkHttp callback.
            if (result == null) {
                Log.i(TAG, "cannot get result");
            } else
                Log.d(TAG, "Executing.post" + result);


        }

        @Override
        protected String doInBackground(String... params) {
            // Call Long running operations here (Network Call)
            // Parsing etc.

            String result = "";
            AppDebugLog.d(TAG, "" + params[0]);
            // Wraps the child elements built in the constructor into a full SOAP envelope.
            String xmlSOAPRequest = CommonUtils.xmlSOAPRequest(NAMESPACE, METHOD_NAME_SearchCustomerWebService,
                    xmlChildRequestData, SOAP_ACTION_REQUEST_SearchCustomerWebService);
            AppDebugLog.d(TAG + "xmlSOAPRequest", xmlSOAPRequest);
            OkHttpClient client = CommonUtils.RetrofitOKHTTPApiClient();

            String url = CommonUtils.SERVICE_URL;
            // The SOAP action is the namespace plus the method name, and the checksum is also
            // passed separately.
            Call call = client.newCall(CommonUtils.generateSOAPRequest(url, xmlSOAPRequest
                    , NAMESPACE + METHOD_NAME_SearchCustomerWebService, checkSum));

            // enqueue returns at once and runs the callback later on an OkHttp worker thread. So
            // result stays "", and every UI change inside is posted to the main looper.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getContext() == null) {
                        return; // the screen was left before the call failed
                    }
                    final String mMessage = getContext().getString(R.string.err_internet_connection);
                    Log.w("failure Response", mMessage);
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The alert is shown 100 ms later on the main thread, because this callback
                    // does not run on it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.alertDialog(getContext(), mMessage, getString(R.string.okay), false, "");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 100L);
                    // A failed call also clears the dialog here.
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {

                    // body().string() reads and closes the whole body, and it can be consumed only
                    // once, so the text is kept in mMessage for both logging and parsing.
                    String mMessage = response.body().string();
                    AppDebugLog.d(TAG + "mMessage", mMessage);
                    AppDebugLog.d(TAG, response.message());
                    AppDebugLog.d(TAG, response.toString());
                    AppDebugLog.d(TAG, "" + response.isSuccessful());
                    AppDebugLog.d(TAG, response.headers().toString());
                    // Parsing runs here on the worker thread. The dialog is dismissed after it
                    // returns, because getSearchCustomerResponse catches its own exceptions.
                    getSearchCustomerResponse(mMessage, response);
                    // cancel the dialog if showing
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

                }
            });

            return result;
        }
    }

    /**
     * Method to Handle the search response: lists the accounts found, or shows the error
     *
     * @param response
     */
    public void getSearchCustomerResponse(String response, Response mainRes) throws IOException {

        // Every step below sits in one try. A missing element (item returns null, giving a
        // NullPointerException), a malformed reply or a too-short balance all end in the catch
        // alert.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(response.getBytes()));
            // Only the first status and errorMsg elements are read, and both must be present even
            // on success.
            String status = doc.getElementsByTagName("status").item(0).getTextContent();
            String errMsg = doc.getElementsByTagName("errorMsg").item(0).getTextContent();
            AppDebugLog.d(TAG + "status: ", status);
            // A case-insensitive match against "00" selects the success branch; any other status
            // is handled as an error.
            if (status.equalsIgnoreCase("00")) {
                AppDebugLog.d(TAG + "response Success : ", status);
                // The seven lists share one index per account and are passed positionally to the
                // adapter, so their order in the constructor call must match its parameters.
                List<String> mCustBalance = new ArrayList<String>();
                List<String> mCustAccountNo = new ArrayList<String>();
                List<String> mOpenDate = new ArrayList<String>();
                List<String> mCustAccountName = new ArrayList<String>();
                List<String> mCustInstallmentBalance = new ArrayList<String>();
                List<String> mMaturityDate = new ArrayList<String>();
                List<String> mlastTxnDate = new ArrayList<String>();

                AppDebugLog.d(TAG + "response Name : ::lenth::"
                        + doc.getElementsByTagName("status").getLength(),
                        doc.getElementsByTagName("custAccountName").item(0).getTextContent());
                // The number of status elements sets the row count. Each per-account element list
                // must have at least that many entries, or item(i) returns null.
                for (int i = 0; i < doc.getElementsByTagName("status").getLength(); i++) {
                    AppDebugLog.d(TAG + "response Name : ::" + i + "::",
                            doc.getElementsByTagName("custAccountName").item(i).getTextContent());
                    mCustBalance.add(doc.getElementsByTagName("custBalance").item(i).getTextContent());
                    mCustAccountNo.add(doc.getElementsByTagName("custAccountNo").item(i).getTextContent());
                    mOpenDate.add(doc.getElementsByTagName("openDate").item(i).getTextContent());
                    mCustAccountName.add(doc.getElementsByTagName("custAccountName").item(i).getTextContent());
                    mMaturityDate.add(doc.getElementsByTagName("maturityDate").item(i).getTextContent());
                    mlastTxnDate.add(doc.getElementsByTagName("lastTxnDate").item(i).getTextContent());

                    // the last two characters are dropped from the installment balance
                    String balance = doc.getElementsByTagName("custInstallmentBalance").item(i).getTextContent();
                    // For example, a value of length 7 keeps its first 5 characters; a value
                    // shorter than 2 characters throws and ends in the catch.
                    String balanceInt = balance.substring(0, (balance.length() - 2));
                    AppDebugLog.d(TAG, "balance::after" + balanceInt);
                    mCustInstallmentBalance.add(balanceInt);
                }

                // getActivity() is passed so the adapter's row click can hide the keyboard.
                adapter = new ListAccountsRecyclerAdapter(getActivity(),
                        mCustBalance, mCustAccountNo, mOpenDate, mCustAccountName
                        , mMaturityDate, mCustInstallmentBalance, mlastTxnDate);
                Handler handler = new Handler(Looper.getMainLooper());
                // setAdapter must run on the main thread, so it is posted with a one-second delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.setAdapter(adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000L);


            } else {

                // errorCode is read only on failure, so success replies need not carry it.
                final String errorCode = doc.getElementsByTagName("errorCode").item(0).getTextContent();
                final String mesage = CommonUtils.checkErrorCodeSetMessage(errorCode, errMsg);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Codes "55" and "204" take the same path: a toast, then LoginActivity
                            // is opened and the current activity finished. Any other code shows an
                            // alert.
                            if (errorCode.equals("55")) {
                                Toast.makeText(getContext(), mesage, Toast.LENGTH_LONG).show();
                                Intent intent = LoginActivity.getStartIntent(getActivity());
                                startActivity(intent);
                                getActivity().finish();
                            } else if (errorCode.equals("204")) {
                                Toast.makeText(getContext(), mesage, Toast.LENGTH_LONG).show();
                                Intent intent = LoginActivity.getStartIntent(getActivity());
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                CommonUtils.alertDialog(getContext(), mesage,
                                        getString(R.string.okay), false, "");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000L);
                AppDebugLog.d(TAG + "response Error : ", mesage);
            }
        } catch (final Exception e) {
            // Posted to the main looper because this method runs on the OkHttp worker thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.alertDialog(getContext(), e.getLocalizedMessage(),
                            getString(R.string.okay), false, "");
                }
            }, 1000L);

            e.printStackTrace();
            Log.d(TAG, "Exception:" + e.getMessage());
            Log.d(TAG, "Exception:cause" + e.getCause());

        }

    }

}
