/*
 * Mirrors the forgot-password contract for registration: click callbacks, OTP submit and resend,
 * resend label, field locking and close.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.content.Context;

public interface IRegisterMvpView extends IMvpView {

    void onRegisterButtonClick();

    void onOTPSubmitButtonClick();

    void onResendOTPButtonClick();

    Context getContext();

    void setResendOTPText(String btnText);

    void enableOtpAndDisableOtherField();

    void finishRegisterActivity();
}
