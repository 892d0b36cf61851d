/*
 * Runs a two-step password reset for an agent. The first SOAP call asks the service to validate
 * the agent and send an OTP, and the second submits that OTP together with the new password. Each
 * step builds its XML body in an AsyncTask constructor and sends it from doInBackground through an
 * enqueued OkHttp call. The raw reply goes to a parser that reads the status, errorMsg and
 * errorCode elements. The otpSent flag, set only by a successful first reply, gates the second
 * step, and both tasks share one progressDialog.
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
import com.welbetro.kulswamydailydeposite.view.IForgotPasswordMvpView;
import com.welbetro.kulswamydailydeposite.view.LoginActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.w3c.dom.Document;

/**
 * Presenter generic over the view type. It keeps its own reference to the view and uses it for
 * every Context lookup, dialog and navigation call.
 */
public class ForgotPasswordPresenter<V extends IForgotPasswordMvpView> extends BasePresenter<V> implements IForgotPasswordMvpPresenter<V> {
	private static final String TAG = ForgotPasswordPresenter.class.getSimpleName();


	/**
	 * Namespace passed to CommonUtils.xmlSOAPRequest when wrapping the body of both calls.
	 */
	private final String	NAMESPACE = "http://ws.mob.soapvendor.example/";

	/**
	 * The SOAP action goes to generateSOAPRequest for the request header. The method name is used
	 * both as the body's action element and as the checksum key.
	 */
	private final String	SOAP_ACTION_ForgotPasswordWebService = "http://ws.mob.soapvendor.example/validateAgentForgetPassAndSendOTP_MS";
	private final String	METHOD_NAME_ForgotPasswordWebService = "validateAgentForgetPassAndSendOTP_MS";
	/**
	 * Same request element name as the verify call.
	 */
	private final String	SOAP_ACTION_REQUEST_ForgotPasswordWebService = "AgentForgetPwdReq_MS_1";

	private final String	SOAP_ACTION_VarifyOTPWebService = "http://ws.mob.soapvendor.example/updateAgentForgetPassDtls_MS";
	private final String	METHOD_NAME_VarifyOTPWebService = "updateAgentForgetPassDtls_MS";
	private final String	SOAP_ACTION_REQUEST_VarifyOTPWebService = "AgentForgetPwdReq_MS_1";
	/**
	 * Created lazily by whichever task runs onPreExecute first, then reused by both tasks.
	 */
	private ProgressDialog	progressDialog;
	/**
	 * Starts false and is set to true only when the send-OTP reply has status "00". Nothing in
	 * this class resets it, so after one success every later verify request goes through.
	 */
	private boolean			otpSent					= false;
	private IForgotPasswordMvpView	iForgotPasswordMvpView;

	public ForgotPasswordPresenter(DataManager mDataManager, IForgotPasswordMvpView iForgotPasswordMvpView) {
		super(mDataManager);
		this.iForgotPasswordMvpView = iForgotPasswordMvpView;


	}

	@Override
	public void startForgotPassword(Map<String, String> xmlChildRequestDataMap) {
		// The "" argument is only logged by doInBackground. The request body was already built in
		// the task constructor.
		new CallForgotPasswordWebService(xmlChildRequestDataMap).execute("");
	}

	@Override
	public void startVarifyOTPWebService(Map<String, String> xmlChildRequestDataMap) {
		// The service checks the entered OTP; the app never holds the one it sent
		if (otpSent) {
			// When no OTP has been sent yet, the request is dropped without any message to the
			// user.
			new CallVarifyOTPWebService(xmlChildRequestDataMap).execute("");
		}
	}


	/**
	 * Called on the OkHttp callback thread with the reply body. Every view update is therefore
	 * posted to the main looper instead of being made directly.
	 */
	public void getRegisterResponse(String response, Response mainRes) throws IOException {
		try {
			// *********web service result parse**************//
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			//parse using builder to get DOM representationof the XML file
			Document dom = db.parse(new ByteArrayInputStream(response.getBytes()));

			// item(0) is null when the element is absent, so getTextContent throws. The outer
			// catch then shows the exception text in a dialog.
			String statusCode = dom.getElementsByTagName("status").item(0).getTextContent();
			String errorMsg = dom.getElementsByTagName("errorMsg").item(0).getTextContent();
			AppDebugLog.d(TAG + "status: ", statusCode);

			// Status "00", compared case-insensitively, is the only success value. Any other
			// status is handled as an error.
			if (statusCode.equalsIgnoreCase("00")) {// sent OTP

				AppDebugLog.d(TAG + "response Success : ", statusCode);
				// Set before the UI work is posted, so a verify request started once the OTP field
				// is enabled already passes the otpSent check.
				otpSent = true;
				// Runs on the main looper after a 1000 ms delay. By then the callback has already
				// dismissed the progress dialog.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							iForgotPasswordMvpView.enableOtpAndDisableOtherField();
							CommonUtils.alertDialog(iForgotPasswordMvpView.getContext(), iForgotPasswordMvpView.getContext().getString(R.string.otp_sent_please_enter_otp), iForgotPasswordMvpView.getContext().getString(R.string.okay), false, "");

							// Counts down 120 s in 1 s ticks, writing the remaining whole seconds
							// after the resend label. For example, 74999 ms left gives 74999/1000
							// = 74, shown as label + ":74".
							new CountDownTimer(120000,1000){
								@Override
								public void onTick(long millisUntilFinished) {
									iForgotPasswordMvpView.setResendOTPText(iForgotPasswordMvpView.getContext().getString(R.string.resend_otp)+":"+millisUntilFinished/1000);
								}

								@Override
								public void onFinish() {
									// At the end only the plain label is restored. The countdown
									// itself only changes this text.
									iForgotPasswordMvpView.setResendOTPText(iForgotPasswordMvpView.getContext().getString(R.string.resend_otp));
								}
							}.start();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1000);
			} else {// ERROR


				// errorCode is read only on this path, so a success reply does not need that
				// element.
				String errorCode = dom.getElementsByTagName("errorCode").item(0).getTextContent();
				// CommonUtils maps the code and the server's errorMsg to the text shown in the
				// alert.
				final String message = CommonUtils.checkErrorCodeSetMessage(errorCode, errorMsg);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							CommonUtils.alertDialog(iForgotPasswordMvpView.getContext(), message, iForgotPasswordMvpView.getContext().getString(R.string.okay),
									false, "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1000);

				AppDebugLog.d(TAG + "response Error : ", message);

			}


		} catch (final Exception e) {
			// Catches XML parse failures and missing elements alike, and shows the exception's
			// localized message in an alert after 1000 ms.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						CommonUtils.alertDialog(iForgotPasswordMvpView.getContext(), e.getLocalizedMessage(), iForgotPasswordMvpView.getContext().getString(R.string.okay),
								false, "");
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
	 * Same parsing as the send-OTP reply. On success it shows a dialog whose only button leads
	 * back to login, instead of changing any fields.
	 */
	public void getVarifyOTPResponse(String response, Response mainRes) throws IOException {

		try {
			// *********web service result parse**************//
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			//parse using builder to get DOM representationof the XML file
			Document dom = db.parse(new ByteArrayInputStream(response.getBytes()));

			String statusCode = dom.getElementsByTagName("status").item(0).getTextContent();
			String errorMsg = dom.getElementsByTagName("errorMsg").item(0).getTextContent();
			AppDebugLog.d(TAG + "status: ", statusCode);

			if (statusCode.equalsIgnoreCase("00")) {// success

				// Posted to the main looper after 1000 ms, because AlertDialog must be built and
				// shown on the UI thread.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(iForgotPasswordMvpView.getContext());
						alertDialogBuilder.setMessage(iForgotPasswordMvpView.getContext().getString(R.string.agent_changed_password_successfully));

						alertDialogBuilder.setPositiveButton(iForgotPasswordMvpView.getContext().getString(R.string.login),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// openLoginActivity starts the login screen and closes
										// this one.
										openLoginActivity();
									}
								});
						AlertDialog alertDialog = alertDialogBuilder.create();
						// With both cancel paths off, the Login button is the only way out of the
						// dialog.
						alertDialog.setCancelable(false);
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.show();
					}
				}, 1000);
			} else {// ERROR
				String errorCode = dom.getElementsByTagName("errorCode").item(0).getTextContent();

				final String message = CommonUtils.checkErrorCodeSetMessage(errorCode, errorMsg);
				// Error alerts on this path are posted after 100 ms rather than 1000 ms.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							CommonUtils.alertDialog(iForgotPasswordMvpView.getContext(), message, iForgotPasswordMvpView.getContext().getString(R.string.okay),
									false, "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 100);
				AppDebugLog.d(TAG + "response Error : ", message);
			}


		} catch (final Exception e) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						CommonUtils.alertDialog(iForgotPasswordMvpView.getContext(), e.getLocalizedMessage(), iForgotPasswordMvpView.getContext().getString(R.string.okay),
								false, "");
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

	@Override
	public void openLoginActivity() {
		// The view supplies the Context used both to build the intent and to start it.
		Context context = iForgotPasswordMvpView.getContext();
		Intent intent = LoginActivity.getStartIntent(context);
		context.startActivity(intent);
		// Finishing after startActivity removes the forgot-password screen from the back stack
		// once login is open.
		iForgotPasswordMvpView.finishForgotPasswordActivity();
	}

	/**
	 * Send-OTP task. Its constructor runs on the calling thread and fixes the body and checksum,
	 * so the timestamp is the moment the task was created, not when it was sent.
	 */
	class CallForgotPasswordWebService extends AsyncTask<String, String, String> {
		String xmlChildRequestData = "";
		String checkSum = "";
		/**
		 * password is encoded here but is not placed in this request's body.
		 */
		String agentCode, password, branchCode, uuid;

		public CallForgotPasswordWebService(Map<String, String> xmlChildRequestDataMap){
			super();
			this.agentCode = TextUtils.htmlEncode(xmlChildRequestDataMap.get("agentCode")); // text, not markup
			this.password = TextUtils.htmlEncode(xmlChildRequestDataMap.get("password"));
			this.branchCode = TextUtils.htmlEncode(xmlChildRequestDataMap.get("branchCode"));
			this.uuid = xmlChildRequestDataMap.get("uuid");


			// Produces a 17-digit stamp: day, month, four-digit year, hour, minute, second and
			// milliseconds (2+2+4+2+2+2+3).
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmssSSS");
			Date resultdate = new Date();
			String timeStamp = sdf.format(resultdate);

			xmlChildRequestData += "<action>" + METHOD_NAME_ForgotPasswordWebService + "</action>";
			// The checksum is computed from the raw map values, not the HTML-encoded fields. The
			// same value also goes to generateSOAPRequest for the header.
			checkSum = CommonUtils.calcChecksum(METHOD_NAME_ForgotPasswordWebService, xmlChildRequestDataMap);
			xmlChildRequestData += "<checkSum>" + checkSum + "</checkSum>";
			xmlChildRequestData += "<loginUserId>" + agentCode + "</loginUserId>";
			// The passwd, uname and vendor elements carry fixed values, not anything the agent
			// typed.
			xmlChildRequestData += "<passwd>" + "YOUR_SERVICE_PASSWD_HASH" + "</passwd>";
			xmlChildRequestData += "<sessionId></sessionId>";
			xmlChildRequestData += "<timeStamp>" + timeStamp + "</timeStamp>";
			xmlChildRequestData += "<uname>" + "MOBILE" + "</uname>";
			xmlChildRequestData += "<vendor>" + "MOBILE" + "</vendor>";
			// uuid is inserted as given, without the HTML encoding applied to the other fields.
			xmlChildRequestData += "<UUID>" + uuid + "</UUID>";

			xmlChildRequestData += "<agentBranch>" + branchCode + "</agentBranch>";
			xmlChildRequestData += "<agentCode>" + agentCode + "</agentCode>";
			// encryptOTP and newPwd are sent empty in this step and filled in by the verify
			// request.
			xmlChildRequestData += "<encryptOTP></encryptOTP>";
			xmlChildRequestData += "<newPwd></newPwd>";
			Log.d(TAG, " xmlChildRequestData: " + xmlChildRequestData);
			Log.d(TAG, " checkSum: " + checkSum);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "Executing..pre");
			// Shared with the verify task, so whichever task runs first creates the dialog.
			if (progressDialog == null){
				progressDialog = new ProgressDialog(iForgotPasswordMvpView.getContext());
			}
			progressDialog.setMessage(iForgotPasswordMvpView.getContext().getString(R.string.loading));
			// Avoids calling show() a second time when a dialog from an earlier request is still
			// open.
			if (!progressDialog.isShowing()){
				progressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// doInBackground returns before the network reply arrives, so this is always its empty
			// result. The real outcome is handled in the OkHttp callback.
			if (result == null){
				Log.i(TAG, "cannot get result");
			}else{
				Log.d(TAG, "Executing.post" + result);
			}

		}

		@Override
		protected String doInBackground(String... params) {
			// Returned as soon as the call is enqueued.
			String result = "";
			AppDebugLog.d(TAG, "" + params[0]);
			String xmlSOAPRequest = CommonUtils.xmlSOAPRequest(NAMESPACE, METHOD_NAME_ForgotPasswordWebService, xmlChildRequestData, SOAP_ACTION_REQUEST_ForgotPasswordWebService);
			AppDebugLog.d(TAG + "xmlSOAPRequest", xmlSOAPRequest);
			// The client comes from CommonUtils. The request is built with the shared service URL,
			// the SOAP action and the checksum.
			OkHttpClient mOKHTTPClient= CommonUtils.RetrofitOKHTTPApiClient();
			okhttp3.Request mOkHttpRequest= CommonUtils.generateSOAPRequest(CommonUtils.SERVICE_URL, xmlSOAPRequest, SOAP_ACTION_ForgotPasswordWebService,checkSum);

			// Asynchronous call; the result is handled in the callback
			mOKHTTPClient.newCall(mOkHttpRequest).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					// Covers connection-level failures only. The IOException's own text is not
					// shown, only the generic internet-connection string.
					final String mMessage = iForgotPasswordMvpView.getContext().getString(R.string.err_internet_connection);
					Log.w("failure Response", mMessage);

					Handler handler=new Handler(Looper.getMainLooper());
					// The alert is posted to the main looper after 100 ms, since this callback
					// does not run on the UI thread.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								CommonUtils.alertDialog(iForgotPasswordMvpView.getContext(), mMessage, iForgotPasswordMvpView.getContext().getString(R.string.okay),
										false, "");
								AppDebugLog.d(TAG, "Called:::" + mMessage);
							} catch (Exception e) {
								e.printStackTrace();
								AppDebugLog.d(TAG, "Called2:::" + mMessage);
							}
						}
					}, 100);

					// The dialog may already be gone, so it is dismissed only if it is still
					// showing.
					if (progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					// Server-side errors also arrive here and are handled by the response parser
					final String mMessage = response.body().string();

					// The body string is read once above and then reused for logging and parsing.
					AppDebugLog.d(TAG + "mMessage", mMessage);
					AppDebugLog.d(TAG, response.message());
					AppDebugLog.d(TAG,response.toString());
					AppDebugLog.d(TAG,""+ response.isSuccessful());
					AppDebugLog.d(TAG,response.headers().toString());

					// Parsing comes before dismissal. The dialogs it posts are delayed, so they
					// appear after the progress dialog closes.
					getRegisterResponse(mMessage, response);
					if (progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}

				}
			});
			return result;
		}


	}
	/**
	 * Verify task. It builds the same envelope as the send-OTP task, but fills in the OTP and the
	 * new password.
	 */
	class CallVarifyOTPWebService extends AsyncTask<String, String, String> {
		String xmlChildRequestData = "";
		String checkSum = "";
		String agentCode, password, branchCode, uuid, otp;

		public CallVarifyOTPWebService(Map<String, String> xmlChildRequestDataMap){
			super();
			this.agentCode = TextUtils.htmlEncode(xmlChildRequestDataMap.get("agentCode")); // text, not markup
			this.password = TextUtils.htmlEncode(xmlChildRequestDataMap.get("password"));
			this.branchCode = TextUtils.htmlEncode(xmlChildRequestDataMap.get("branchCode"));
			// otp and uuid are taken as given from the map, without HTML encoding.
			this.otp = xmlChildRequestDataMap.get("otp");
			this.uuid = xmlChildRequestDataMap.get("uuid");

			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmssSSS");
			Date resultdate = new Date();
			String timeStamp = sdf.format(resultdate);

			String androidOS = Build.VERSION.RELEASE;
			String deviceName = Build.MODEL;
			xmlChildRequestData += "<action>" + METHOD_NAME_VarifyOTPWebService + "</action>";
			// The checksum is keyed by the verify method name, so it differs from the send-OTP
			// checksum even for the same map.
			checkSum = CommonUtils.calcChecksum(METHOD_NAME_VarifyOTPWebService, xmlChildRequestDataMap);
			xmlChildRequestData += "<checkSum>" + checkSum + "</checkSum>";
			xmlChildRequestData += "<loginUserId>" + agentCode + "</loginUserId>";
			xmlChildRequestData += "<passwd>" +"YOUR_SERVICE_PASSWD_HASH" + "</passwd>";
			xmlChildRequestData += "<sessionId></sessionId>";
			xmlChildRequestData += "<timeStamp>" + timeStamp + "</timeStamp>";
			xmlChildRequestData += "<uname>" + "MOBILE" + "</uname>";
			xmlChildRequestData += "<vendor>" + "MOBILE" + "</vendor>";
			xmlChildRequestData += "<UUID>" + uuid + "</UUID>";


			xmlChildRequestData += "<agentBranch>" + branchCode + "</agentBranch>";
			xmlChildRequestData += "<agentCode>" + agentCode + "</agentCode>";
			// The OTP typed by the user goes into encryptOTP, and the map's password entry becomes
			// newPwd.
			xmlChildRequestData += "<encryptOTP>" + otp + "</encryptOTP>";
			xmlChildRequestData += "<newPwd>" + password + "</newPwd>";
			Log.d(TAG, " checkSum: " + checkSum);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "Executing..pre");
			if (progressDialog == null){
				progressDialog = new ProgressDialog(iForgotPasswordMvpView.getContext());
			}
			progressDialog.setMessage(iForgotPasswordMvpView.getContext().getString(R.string.loading));
			if (!progressDialog.isShowing()){
				progressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null){
				Log.i(TAG, "cannot get result");
			}else{
				Log.d(TAG, "Executing.post" + result);
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// Wrapped with the same namespace and request element name as the send-OTP call.
			String soap_Verify_OTP_Request = CommonUtils.xmlSOAPRequest(NAMESPACE, METHOD_NAME_VarifyOTPWebService, xmlChildRequestData, SOAP_ACTION_REQUEST_VarifyOTPWebService);

			OkHttpClient mOKHTTPClient= CommonUtils.RetrofitOKHTTPApiClient();
			okhttp3.Request mOkHttpRequest= CommonUtils.generateSOAPRequest(CommonUtils.SERVICE_URL, soap_Verify_OTP_Request, SOAP_ACTION_VarifyOTPWebService,checkSum);

			// Asynchronous call; the result is handled in the callback
			mOKHTTPClient.newCall(mOkHttpRequest).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					final String mMessage = iForgotPasswordMvpView.getContext().getString(R.string.err_internet_connection);
					AppDebugLog.d("failure Response::::::", mMessage);

					// The failure alert here is posted after only 1 ms.
					Handler handler=new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								CommonUtils.alertDialog(iForgotPasswordMvpView.getContext(), mMessage, iForgotPasswordMvpView.getContext().getString(R.string.okay),
										false, "");
								AppDebugLog.d(TAG,"Called:::" + mMessage);
							} catch (Exception e) {
								e.printStackTrace();
								AppDebugLog.d(TAG,"Called2:::" + mMessage);
							}
						}
					}, 1);

					if (progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					// Server-side errors also arrive here and are handled by the response parser
					final String mMessage = response.body().string();

					AppDebugLog.d(TAG + "mMessage", mMessage);
					AppDebugLog.d(TAG,response.message());
					AppDebugLog.d(TAG,response.toString());
					AppDebugLog.d(TAG,"" + response.isSuccessful());
					AppDebugLog.d(TAG,response.headers().toString());

					// Hands the reply to getVarifyOTPResponse before dismissing the shared
					// progress dialog.
					getVarifyOTPResponse(mMessage, response);
					if (progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}

				}
			});

			return result;
		}


	}
}
