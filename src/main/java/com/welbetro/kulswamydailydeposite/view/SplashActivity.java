/*
 * Launcher activity with no layout of its own: onCreate builds a SplashPresenter on the shared
 * DataManager, attaches itself and asks for the login screen, and openLoginActivity is the view
 * callback that starts LoginActivity.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welbetro.kulswamydailydeposite.presenter.SplashPresenter;

/**
 * Launcher screen: its presenter opens the login screen.
 */
public class SplashActivity extends AppCompatActivity implements ISplashMvpView {

    SplashPresenter splashPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        splashPresenter = new SplashPresenter(((KulswamyApplication) getApplication()).getDataManager());
        splashPresenter.onAttach(this);
        splashPresenter.loginActivity();
    }

    @Override
    public void openLoginActivity() {
        Intent intent = LoginActivity.getStartIntent(this);
        startActivity(intent);
        // Finishing drops the splash from the back stack, so Back from login cannot return to it;
        // LaunchTest checks isFinishing.
        finish();
    }
}
