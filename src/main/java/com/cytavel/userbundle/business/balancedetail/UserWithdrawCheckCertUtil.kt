/*
 * Runs the certification check before a withdrawal: it asks the server, then routes the answer to
 * the caller's callback or to the certification page. The request runs in GlobalScope on the main
 * dispatcher, so it is not tied to the activity's lifecycle, and the callback may arrive after the
 * page has closed.
 */
package com.cytavel.userbundle.business.balancedetail

import android.app.Activity
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.networking.http.core.await
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.balancedetail.model.api.CheckAuthenticationAction
import com.cytavel.userbundle.business.balancedetail.model.entity.CheckAuthenticationEntity
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Before a withdrawal: asks whether the user is certified. A certified user goes on through
 * [CallBack.onSuccess]; an uncertified one is sent to real-name certification instead.
 */
object UserWithdrawCheckCertUtil {

    @JvmStatic
    fun checkCertification(activity: Activity, view: LoadingView, silent: Boolean, callBack: CallBack) {
        // silent true skips both showLoading and hideLoading, so the pair stays balanced either
        // way.
        if (!silent) view.showLoading()
        GlobalScope.launch(Dispatchers.Main) {
            val response = UserNetClient.create(BalanceService::class.java).checkAuthentication(CheckAuthenticationAction()).await()
            if (!silent) view.hideLoading()
            val data = response.data
            when {
                // A failed call and a successful one without data both go to onError with the
                // server code and message. The uncertified branch calls neither callback.
                !response.isSuccess || data == null -> callBack.onError(response.code, response.msg)
                data.certified -> callBack.onSuccess(data)
                else -> HelloRouter.navigate(activity, "/certification")
            }
        }
    }

    interface CallBack {
        fun onError(errorCode: Int, errorMsg: String?)
        fun onSuccess(data: CheckAuthenticationEntity)
    }
}
