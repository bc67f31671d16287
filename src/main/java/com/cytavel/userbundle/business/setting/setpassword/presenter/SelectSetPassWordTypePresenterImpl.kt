/*
 * Asks the server on every resume whether the account has a security password and passes the
 * answer to the view, which shows either the set or the modify entry.
 */
package com.cytavel.userbundle.business.setting.setpassword.presenter

import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.securitypsw.datesource.UserSecurityPSWService
import com.cytavel.userbundle.business.securitypsw.model.api.SecurityPSWStatusAction
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/** Asks again on every resume, so the entry follows a password set or changed meanwhile. */
class SelectSetPassWordTypePresenterImpl(context: Context, private val view: SelectSetPassWordTypePresenter.View) :
    AbstractPresenter(context, view), SelectSetPassWordTypePresenter {

    override fun onResume() {
        super.onResume()
        // Runs in the presenter's coroutine scope. The loading indicator is hidden on success and
        // on failure alike, but the entry changes only on success, and null data counts as no
        // password.
        coroutine.launch {
            val result = UserNetClient.create(UserSecurityPSWService::class.java)
                .getSecurityPSWStatus(SecurityPSWStatusAction()).await(this@SelectSetPassWordTypePresenterImpl)
            view.hideSecurityPswLoading()
            if (result.isSuccess) view.updateSecurityPswEntry(result.data == true)
        }
    }
}
