/*
 * Creates the one DataManager, backed by SharedPrefsHelper, that every screen fetches by casting
 * getApplication(), and keeps the application context in a static field for code that has no
 * Context of its own.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.app.Application;
import android.content.Context;

import com.welbetro.kulswamydailydeposite.model.DataManager;
import com.welbetro.kulswamydailydeposite.model.SharedPrefsHelper;

/**
 * The manifest's application: one DataManager for all screens.
 */
public class KulswamyApplication extends Application {

    /**
     * Set in onCreate, so getContext returns null until the application has been created.
     */
    private static Context context;

    DataManager dataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        dataManager = new DataManager(new SharedPrefsHelper(this));
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public static Context getContext() {
        return context;
    }
}
