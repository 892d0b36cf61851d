/*
 * Callbacks and screen controls for the two-step password reset; ForgotPasswordActivity implements
 * them and passes itself to ForgotPasswordPresenter.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.content.Context;

public interface IForgotPasswordMvpView extends IMvpView {

    void onOTPSubmitButtonClick();

    void onResendOTPButtonClick();

    void onForgotPasswordButtonClick();

    Context getContext();

    void setResendOTPText(String btnText);

    void enableOtpAndDisableOtherField();

    void finishForgotPasswordActivity();
}
