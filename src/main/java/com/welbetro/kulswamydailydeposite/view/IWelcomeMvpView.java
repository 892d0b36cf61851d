/*
 * Extends IMvpView with a logout callback, Activity and Context accessors, agent details display
 * and close.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.app.Activity;
import android.content.Context;

public interface IWelcomeMvpView extends IMvpView {

    void onLogoutButtonClicked();

    Activity getActivity();

    Context getContext();

    void finishWelcomeActivity();

    void displayAgentDetails();
}
