/*
 * Gives app activities AppCompatActivity behaviour and the IMvpView type, adding no members.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity implements IMvpView {



}
