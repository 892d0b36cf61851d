/*
 * Extends IMvpView with one call, openLoginActivity.
 */
package com.welbetro.kulswamydailydeposite.view;

public interface ISplashMvpView extends IMvpView {
    void openLoginActivity();
}
