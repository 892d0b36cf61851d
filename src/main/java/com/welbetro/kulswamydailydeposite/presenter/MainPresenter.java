/*
 * Presenter for the main screen. It logs the user out by clearing stored data through the
 * DataManager and then asking the view from getMvpView to open the splash screen.
 */
package com.welbetro.kulswamydailydeposite.presenter;

import com.welbetro.kulswamydailydeposite.model.DataManager;
import com.welbetro.kulswamydailydeposite.view.IMainMvpView;

public class MainPresenter<V extends IMainMvpView> extends BasePresenter<V> implements IMainMvpPresenter<V>
{
    public MainPresenter(DataManager dataManager)
    {
        super(dataManager);
    }

    @Override
    public void setUserLoggedOut()
    {
        // Clearing comes before navigation, so the splash screen starts with the stored data
        // already removed.
        getDataManager().clear();
        getMvpView().openSplashActivity();
    }
}
