/*
 * Declares the main-screen presenter's single action of logging the user out.
 */
package com.welbetro.kulswamydailydeposite.presenter;

import com.welbetro.kulswamydailydeposite.view.IMainMvpView;

public interface IMainMvpPresenter <V extends IMainMvpView> extends IMvpPresenter<V>{

    void setUserLoggedOut();

}
