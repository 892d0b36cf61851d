package com.welbetro.kulswamydailydeposite.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * What every screen and presenter shares: the bank's service address, the SOAP request and its
 * checksum, SHA-256 hashes, the alert dialog and the double-click guard.
 */
public class CommonUtils {

    /**
     * The bank's SOAP service. The system property kulswamy.service.url points it elsewhere.
     */
    public static final String SERVICE_URL = System.getProperty("kulswamy.service.url",
            "http://192.168.0.187:8181/MobileServices/IMobileWS");

    private static final MediaType SOAP_XML = MediaType.parse("text/xml; charset=utf-8");
    private static OkHttpClient okHttpClient;

    public static void alertDialog(Context context, String message, String buttonText, boolean cancelable, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The message to show for a failed call: the service's own, or the code when it sent none.
     */
    public static String checkErrorCodeSetMessage(String errorCode, String errorMsg) {
        if (errorMsg == null || errorMsg.trim().isEmpty()) {
            return "Error " + errorCode;
        }
        return errorMsg;
    }

    /**
     * SHA-256 over the action and the request's values, sorted by key.
     */
    public static String calcChecksum(String action, Map<String, String> requestDataMap) {
        StringBuilder data = new StringBuilder(action);
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(requestDataMap).entrySet()) {
            data.append('|').append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            return getHash256(data.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * SHA-256 of the text's UTF-8 bytes, as lower-case hex.
     */
    public static String getHash256(String text) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * SOAP 1.1 envelope: the method element of the namespace holds the request element, which
     * holds the request's fields.
     */
    public static String xmlSOAPRequest(String nameSpace, String methodName, String xmlChildRequestData, String requestName) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"" + nameSpace + "\">"
                + "<soapenv:Header/>"
                + "<soapenv:Body>"
                + "<ws:" + methodName + ">"
                + "<" + requestName + ">" + xmlChildRequestData + "</" + requestName + ">"
                + "</ws:" + methodName + ">"
                + "</soapenv:Body>"
                + "</soapenv:Envelope>";
    }

    public static synchronized OkHttpClient RetrofitOKHTTPApiClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    public static Request generateSOAPRequest(String url, String xmlSOAPRequest, String soapAction, String checkSum) {
        return new Request.Builder()
                .url(url)
                .post(RequestBody.create(SOAP_XML, xmlSOAPRequest))
                .addHeader("SOAPAction", soapAction)
                .addHeader("checkSum", checkSum)
                .build();
    }

    /**
     * Disables the view for a second, so that a second tap does not send the request again.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }
}
