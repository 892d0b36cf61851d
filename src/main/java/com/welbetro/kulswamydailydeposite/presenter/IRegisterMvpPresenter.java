/*
 * Declares the registration presenter's actions: submitting the request map, verifying an OTP
 * through a web service and going to login.
 */
package com.welbetro.kulswamydailydeposite.presenter;

import com.welbetro.kulswamydailydeposite.view.IRegisterMvpView;

import java.util.Map;

public interface IRegisterMvpPresenter<V extends IRegisterMvpView> extends IMvpPresenter<V> {

    void startRegister(Map<String, String> xmlChildRequestDataMap);

    void openLoginActivity();

    void startVarifyOTPWebService(Map<String, String> xmlRequestDataMap);
}
