package com.welbetro.kulswamydailydeposite.presenter;

import com.welbetro.kulswamydailydeposite.model.DataManager;
import com.welbetro.kulswamydailydeposite.view.IMvpView;

/**
 * Base of every presenter: holds the DataManager and the view it was attached to.
 */
public class BasePresenter<V extends IMvpView> implements IMvpPresenter<V> {

    private DataManager mDataManager;
    private V mMvpView;

    public BasePresenter(DataManager dataManager) {
        mDataManager = dataManager;
    }

    @Override
    public void onAttach(V mvpView) {
        mMvpView = mvpView;
    }

    public V getMvpView() {
        return mMvpView;
    }

    public DataManager getDataManager() {
        return mDataManager;
    }
}
