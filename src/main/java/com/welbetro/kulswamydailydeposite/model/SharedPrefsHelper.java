/*
 * Persists a few login and locale values in one private SharedPreferences file named by MY_PREFS,
 * opened once per helper instance. Every write goes through apply(), which updates the in-memory
 * copy at once and writes to disk in the background, so a read right after a put already sees the
 * new value. Reads fall back when a key is absent: an empty string for agent code and branch,
 * false for the login flag and "en" for the language.
 */
package com.welbetro.kulswamydailydeposite.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    public static final String MY_PREFS = "MY_PREFS";


    public static final String AGENT_CODE = "AGENT_CODE";
    public static final String AGENT_BRANCH_CODE = "AGENT_BRANCH_CODE";
    SharedPreferences mSharedPreferences;
    public static final String APP_LANGUAGE = "APP_LANGUAGE";

    public SharedPrefsHelper(Context context) {
        mSharedPreferences = context.getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in the file, the language included, so getAppLanguage returns "en"
     * afterwards.
     */
    public void clear()
    {
        mSharedPreferences.edit().clear().apply();
    }

    /**
     * Stores under AGENT_CODE, the key that getAgentId reads back.
     */
    public void putAgentId(String name)
    {
        mSharedPreferences.edit().putString(AGENT_CODE,name).apply();
    }

    public String getAgentId()
    {
        return mSharedPreferences.getString(AGENT_CODE,"");
    }

    public void putAgentBranchCode(String bracnhCode)
    {
        mSharedPreferences.edit().putString(AGENT_BRANCH_CODE,bracnhCode).apply();
    }

    public String getBranchCode()
    {
        return mSharedPreferences.getString(AGENT_BRANCH_CODE,"");
    }

    /**
     * The login flag uses an inline key instead of a constant, so both methods must keep the same
     * literal.
     */
    public boolean getLoggedInMode() {
        return mSharedPreferences.getBoolean("IS_LOGGED_IN", false);
    }
    public void setLoggedInMode(boolean isLoggedIn) {
        mSharedPreferences.edit().putBoolean("IS_LOGGED_IN", isLoggedIn).apply();
    }

    public String getAppLanguage(){
        return mSharedPreferences.getString(APP_LANGUAGE,"en");
    }

    public void putAppLanguage (String mAppLanguage) {
        mSharedPreferences.edit().putString(APP_LANGUAGE,mAppLanguage).apply();
    }

}
