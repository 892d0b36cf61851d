/*
 * Extends IMvpView with login, registration and forgot-password click callbacks, a Context
 * accessor and a close call.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.content.Context;

public interface ILoginMvpView extends IMvpView {

    void onLoginButtonClick();

    Context getContext();

    void onRegisterButtonClick();

    void onForgotPasswordButtonClick();

    void finishLoginActivity();
}
