/*
 * Declares the welcome presenter's actions: returning to login and sending a logout request map.
 */
package com.welbetro.kulswamydailydeposite.presenter;

import com.welbetro.kulswamydailydeposite.view.IWelcomeMvpView;

import java.util.Map;

public interface IWelcomeMvpPresenter<V extends IWelcomeMvpView> extends IMvpPresenter<V> {

    void openLoginActivity();


    void startLogout(Map<String, String> xmlChildRequestDataMap);
}
