/*
 * Declares the login presenter's actions: sending the login request map and opening the welcome
 * screen after success.
 */
package com.welbetro.kulswamydailydeposite.presenter;

import com.welbetro.kulswamydailydeposite.view.ILoginMvpView;

import java.util.Map;

public interface ILoginMvpPresenter<V extends ILoginMvpView> extends IMvpPresenter<V> {

   void openWelcomeActivity();

   void startLogin(Map<String, String> xmlChildRequestDataMap);

}
