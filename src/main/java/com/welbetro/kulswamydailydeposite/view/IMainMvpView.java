/*
 * Extends IMvpView with one call, openSplashActivity.
 */
package com.welbetro.kulswamydailydeposite.view;

public interface IMainMvpView extends IMvpView {

    void openSplashActivity();
}
