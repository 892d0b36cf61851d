/*
 * Declares the splash presenter's single action of moving on to the login screen.
 */
package com.welbetro.kulswamydailydeposite.presenter;

import com.welbetro.kulswamydailydeposite.view.ISplashMvpView;

public interface ISplashMvpPresenter<V extends ISplashMvpView> extends IMvpPresenter<V> {

    void loginActivity();

}
