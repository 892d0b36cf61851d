/*
 * Declares the forgot-password presenter's actions: submitting the request map, verifying an OTP
 * through a web service and going back to login.
 */
package com.welbetro.kulswamydailydeposite.presenter;

import com.welbetro.kulswamydailydeposite.view.IForgotPasswordMvpView;

import java.util.Map;

public interface IForgotPasswordMvpPresenter<V extends IForgotPasswordMvpView> extends IMvpPresenter<V> {

    void startForgotPassword(Map<String, String> xmlChildRequestDataMap);

    void openLoginActivity();

    void startVarifyOTPWebService(Map<String, String> xmlRequestDataMap);
}
