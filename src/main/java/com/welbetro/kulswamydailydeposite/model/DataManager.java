package com.welbetro.kulswamydailydeposite.model;

/**
 * What the screens keep between starts: the codes of the last login attempt and the app's
 * language, kept by SharedPrefsHelper.
 */
public class DataManager {

    private SharedPrefsHelper mSharedPrefsHelper;

    public DataManager(SharedPrefsHelper sharedPrefsHelper) {
        mSharedPrefsHelper = sharedPrefsHelper;
    }

    public void clear() {
        mSharedPrefsHelper.clear();
    }

    public void saveAgentCode(String agentCode) {
        mSharedPrefsHelper.putAgentId(agentCode);
    }

    public String getAgentCode() {
        return mSharedPrefsHelper.getAgentId();
    }

    public void saveAgentBranchCode(String branchCode) {
        mSharedPrefsHelper.putAgentBranchCode(branchCode);
    }

    public String getAgentBranchCode() {
        return mSharedPrefsHelper.getBranchCode();
    }

    public void saveAppLanguage(String appLanguage) {
        mSharedPrefsHelper.putAppLanguage(appLanguage);
    }

    public String getAppLanguage() {
        return mSharedPrefsHelper.getAppLanguage();
    }
}
