/*
 * Serves other modules' account queries. The user info service reads the guid from the local user
 * accessor each time it is asked. The security-password check asks the platform gateway in a
 * coroutine and answers through the listener. The guide dialog sends the user to the set-password
 * page.
 */
package com.cytavel.userbundle.remote.service.account

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.networking.http.core.await
import com.cytavel.user.service.services.account.IUserAccountService
import com.cytavel.user.service.services.account.userinfo.IUserInfoRemoteService
import com.cytavel.user.service.services.account.userinfo.listener.OnGetSecurityPswStatusListener
import com.cytavel.userbundle.business.securitypsw.datesource.UserSecurityPSWService
import com.cytavel.userbundle.business.securitypsw.model.api.SecurityPSWStatusAction
import com.cytavel.userbundle.business.securitypsw.set.SetUserSecurityPSWActivity
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/** The signed-in user's account, as stored by the user accessor. */
class AccountRemoteServiceImpl : IUserAccountService {
    override fun getUserInfoRemoteService(): IUserInfoRemoteService =
        IUserInfoRemoteService { DBAccessor.getInstance().getUserAccessor().getUserGuid() }

    override fun checkSecurityPswStatus(listener: OnGetSecurityPswStatusListener) {
        CoroutineSupport().launch {
            val response = UserNetClient.create(UserSecurityPSWService::class.java).getSecurityPSWStatus(SecurityPSWStatusAction()).await()
            // Only a data value of exactly true counts as set, so null or false both report false.
            // A failed response hands on the server's code and message instead.
            if (response.isSuccess) listener.onSecurityPswStatus(response.data == true) else listener.onFailed(response.code, response.msg)
        }
    }

    /**
     * The dialog is only created here, so the caller must show it. The negative button just closes
     * it.
     */
    override fun getSetSecurityPSWGuideDialog(context: Context): Dialog =
        AlertDialog.Builder(context).setMessage("为了账户安全，请设置安全密码")
            .setPositiveButton("去设置") { _, _ -> SetUserSecurityPSWActivity.start(context) }
            .setNegativeButton("暂不", null).create()
}
