/*
 * Defines the contract between the launch screen and its presenter: the presenter takes the launch
 * intent, privacy and permission outcomes, readiness and login/logout callbacks, and drives the
 * nested View, which switches between guide, permission, startup, progress and home screens.
 */
package com.cytavel.atlas.business.portal.presenter;

import android.content.Context;
import android.content.Intent;

import com.cytavel.atlas.business.portal.model.entity.DriverAbConfig;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView;
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter;
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver;

public interface PortalPresenter extends BasePresenter, LoginOrOutReceiver.OnLoginOrOutListener {

    void enableUbt();

    void onContextAttached(Context context);

    void handleIntent(Intent intent);

    /**
     * Records launch timing for the app start.
     */
    void reportLaunchTime(boolean isLaunch);

    void onPrivacyAgreed();

    void onPermissionRefused();

    void onMainReady();

    void runThirdPartyAuth();

    /**
     * Screen-side callbacks the presenter calls; error-message display comes from
     * ErrorMessageView.
     */
    interface View extends ErrorMessageView {

        void onPresenterReady();

        void showProgress(boolean progress);

        void showNotice(String notice);

        void showGuide();

        void showPermissionDialog();

        void openHome();

        void showStartupPage();

        void showLaunchProgress();

        void showDriverAbConfig(DriverAbConfig driverAbConfig);

        void onLoggedOut();

    }

}
