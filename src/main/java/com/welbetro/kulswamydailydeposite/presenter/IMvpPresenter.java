/*
 * Base presenter contract: every presenter is attached to its typed view through onAttach.
 */
package com.welbetro.kulswamydailydeposite.presenter;

import com.welbetro.kulswamydailydeposite.view.IMvpView;

public interface IMvpPresenter<V extends IMvpView> {

    void onAttach(V mvpView);
}
