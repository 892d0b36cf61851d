/*
 * Forwards the splash screen's request to move on directly to the view's openLoginActivity, with
 * no checks and no data access.
 */
package com.welbetro.kulswamydailydeposite.presenter;

import com.welbetro.kulswamydailydeposite.model.DataManager;
import com.welbetro.kulswamydailydeposite.view.ISplashMvpView;

public class SplashPresenter<V extends ISplashMvpView> extends BasePresenter<V>
        implements ISplashMvpPresenter<V> {

    public SplashPresenter(DataManager dataManager) {
        super(dataManager);
    }

    @Override
    public void loginActivity() {
        getMvpView().openLoginActivity();
    }
}
