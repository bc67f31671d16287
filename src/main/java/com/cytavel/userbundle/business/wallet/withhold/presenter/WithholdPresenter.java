/*
 * The contract between the withhold screen and its presenter. The presenter loads the agreements
 * and handles each row's open or close tap. It also receives the activity's results and finish
 * call. The nested View is implemented by the screen, which shows loading, messages and the list,
 * and hands over the adapter.
 */
package com.cytavel.userbundle.business.wallet.withhold.presenter;

import android.app.Activity;
import android.content.Intent;

import com.cytavel.bundlelibrary.business.presenter.common.BaseView;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView;
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView;
import com.cytavel.bundlelibrary.business.presenter.common.MessageView;
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter;
import com.cytavel.userbundle.business.wallet.withhold.WithholdAdapter;
import com.cytavel.userbundle.business.wallet.withhold.model.entity.Withhold;

import java.util.List;

/**
 * The withhold (auto-pay) management page: loads the user's agreements and opens or closes them.
 */
public interface WithholdPresenter extends BasePresenter {

    void loadWithholdList();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void finishWithResult(Activity activity);

    void setNeedRefresh(boolean needRefresh);

    /**
     * The adapter passes true when the agreement's status is not 1, meaning it is closed.
     */
    void onSignClick(boolean isOpen, Withhold withhold, int position);

    /**
     * Receives the same closed flag as the other two click methods.
     */
    void onCloseClick(boolean isRenew, Withhold withhold, int position);

    void onMemberClick(boolean isOpen, Withhold withhold, int position);

    interface View extends ErrorMessageView, LoadingView, MessageView, BaseView {

        void showWithholdList(List<Withhold> list);

        /**
         * The adapter the View's list is bound to.
         */
        WithholdAdapter getAdapter();
    }
}
