/*
 * Presenter for the identity-info page, built on the must-login base. On creation it reads the
 * stored user guid and asks the account service for that account's bound-card info on the
 * presenter's coroutine. It then passes the name and ID card number to the view.
 */
package com.cytavel.userbundle.business.identityinfo.presenter

import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.account.model.api.GetAccountBindCardInfoRequest
import com.cytavel.userbundle.business.account.model.service.UserAccountService
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/** Loads the certified name and (masked) ID number when the page opens. */
class UserIdentityInfoPresenterImpl(context: Context, private val view: UserIdentityInfoPresenter.View) :
    AbstractMustLoginPresenter(context, view), UserIdentityInfoPresenter {

    override fun onCreate() {
        super.onCreate()
        // Loading is shown before the coroutine starts, so the view shows progress before the
        // request is sent.
        view.showLoading()
        coroutine.launch {
            val guid = DBAccessor.getInstance().getUserAccessor().getUserGuid()
            val response = UserNetClient.create(UserAccountService::class.java)
                .getBindingCardAccountInfo(GetAccountBindCardInfoRequest(guid))
                .await(this@UserIdentityInfoPresenterImpl)
            view.hideLoading()
            if (response.isSuccess) {
                // Missing fields are shown as empty strings rather than skipped.
                view.showIdentityInfo(response.data?.name.orEmpty(), response.data?.idCard.orEmpty())
            }
        }
    }
}
