/*
 * Runs an Alipay-based real-name verification from a host Activity. startAuthFlow fetches grant
 * info over the network, and startGrant hands its infoStr to the Alipay grant agent. A granted
 * authCode is then posted back by initAuthInfo, and acceptance ends in onAutonymSuccess; missing
 * info, a failed grant or a failed fetch end in onAuthSuccess, while a rejected authCode opens the
 * accounts-exceeded dialog. Each step rechecks isActivityGone and calls release when the Activity
 * is null, finishing or destroyed; release nulls context, so once released every later step stops
 * at that check. Results leave through local broadcasts, CertAuthCallbackInstance and an optional
 * route to desUrl.
 */
package com.cytavel.userbundle.business.autonym.system.shortcut

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.aliauth.model.AliAuthAgentGrantStatus
import com.cytavel.aliauth.model.IAuthGrantListener
import com.cytavel.aliauth.model.entity.AliAuthResultModel
import com.cytavel.aliauth.model.entity.AuthOrderInfo
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.router.HelloRouter
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.HMUILoadingDialogHorizontal
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.autonym.AutonymStackManager
import com.cytavel.userbundle.business.autonym.AutoymService
import com.cytavel.userbundle.business.autonym.system.AutonymFastActivity
import com.cytavel.userbundle.business.autonym.system.model.api.AlipayAutonymAction
import com.cytavel.userbundle.business.autonym.system.model.api.AutonymAuthAction
import com.cytavel.userbundle.business.autonym.utils.AutonymUtil
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.business.login.model.api.AuthAction
import com.cytavel.userbundle.business.login.model.entity.AuthInfo
import com.cytavel.userbundle.hybrid.CertAuthCallbackInstance
import com.cytavel.userbundle.net.UserNetClient
import java.util.Objects
import kotlinx.coroutines.launch

/**
 * 支付宝实名认证处理类
 */
class AlipayAutonym(var context: Activity?, var scope: String?,
        var openType: Int = 1001, var desUrl: String?,
        var callbackKey: String?, var isCertStatus: Boolean = false,
        var showQueryAccount: Boolean = true) {

    private var loadingDialog: HMUILoadingDialogHorizontal? = null
    /**
     * Created lazily on first access; both network calls in startAuthFlow and the one in
     * initAuthInfo are launched in it, and release calls cancel on it.
     */
    private val coroutine by lazy { CoroutineSupport() }

    /**
     * Puts the value under the caller-supplied key: onAuthSuccess passes 2 and onAutonymSuccess
     * passes 0. context!! throws if context is null, so both callers reach it only after
     * isActivityGone has returned false.
     */
    private fun sendCompletedBroadcast(context: Context?, broadcastKey: String, value: Int) {
        val intent = Intent("com.cytavel.userbundle.autonym.completed")
        intent.putExtra(broadcastKey, value)
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
    }

    /**
     * Grant info with no infoStr is handled like a failed grant: both skip Alipay and go to
     * onAuthSuccess. Only a non-empty infoStr is wrapped in an AuthOrderInfo for the Alipay grant
     * request, whose success callback carries the authCode on to initAuthInfo.
     */
    private fun startGrant(authInfo: AuthInfo?) {
        if (isActivityGone()) {
            release()
            return
        }
        if (context == null) return
        if (authInfo == null || TextUtils.isEmpty(authInfo.infoStr)) {
            onAuthSuccess()
            return
        }
        val authOrderInfo = AuthOrderInfo()
        authOrderInfo.orderInfo = authInfo.infoStr
        AliAuthAgentGrantStatus(context).startGrantAuthRequest(authOrderInfo, object : IAuthGrantListener {
            override fun grantFail(aliAuthResultModel: AliAuthResultModel) {
                /**
                 * 支付宝跳转失败，直接走我们的流程
                 */
                onAuthSuccess()
            }

            override fun grantSuccess(aliAuthResultModel: AliAuthResultModel) {
                initAuthInfo(aliAuthResultModel.authCode)

            }
        })
    }

    /**
     * Posts the authCode from the grant. A success response reaches onAutonymSuccess through
     * handleAuthResult, an API failure shows the accounts-exceeded dialog, and any other outcome
     * matches neither branch and does nothing.
     */
    private fun initAuthInfo(authCode: String) {
        if (isActivityGone()) {
            release()
            return
        }
        coroutine.launch {
            val response = UserNetClient.create(AutoymService::class.java).alipayAutonym(AlipayAutonymAction(authCode)).await()
            when {
                response.isSuccess -> handleAuthResult()
                response.isApiFailed -> {
                    // Rechecked after the await, since the Activity can finish while the request
                    // is in flight.
                    if (isActivityGone()) {
                        release()
                    } else {
                        showAccountsExceededDialog()
                    }
                }
            }
        }
    }

    /**
     * Does nothing visible unless showQueryAccount is true. The dialog is built only while context
     * is non-null and the drawable resolves; its single button tracks a click event and opens the
     * page from buildAuthUrl.
     */
    private fun showAccountsExceededDialog() {
        if (showQueryAccount) {
            val buttonParams = IDialogContentProvider.ButtonParams()
            buttonParams.setText(context?.getString(R.string.user_associated_account) ?: "")
            buttonParams.setStyle(0)
            buttonParams.setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(view: View) {
                    reportClickEvent()
                    val aliUrl = buildAuthUrl()
                    context?.let {
                        WebStarter.with(it).setUrl(aliUrl).start()
                    }
                }
            })
            context?.let {
                val drawable = ContextCompat.getDrawable(it, R.drawable.user_auth_numbers_beyond_failed)
                Objects.requireNonNull(drawable)
                if (drawable != null) {
                    HMUIDialogHelper.Builder06(it)
                            .setMessage(it.getString(R.string.autonym_failed))
                            .setTitle(it.getString(R.string.autonym_result_fail_idcard_limited))
                            .setImage(drawable)
                            .setCancelable(true)
                            .setButton(buttonParams)
                            .build().show()
                }
            }
        }
        // The expose event is tracked only when showQueryAccount is true and the dialog is offered.
        if (showQueryAccount) {
            reportExposeEvent()
        }
    }

    /**
     * Guards onAutonymSuccess, which has no Activity check of its own.
     */
    private fun handleAuthResult() {
        if (isActivityGone()) {
            release()
            return
        }
        onAutonymSuccess()
    }

    /**
     * Fallback ending, reached when grant info is missing, the Alipay grant fails or the info
     * fetch fails. It reports status 2 through the completion broadcast, CertAuthCallbackInstance
     * and the desUrl route, closes the verification stack with finishAll, then releases.
     */
    private fun onAuthSuccess() {
        if (isActivityGone()) {
            release()
            return
        }
        callbackKey?.apply {
            sendCompletedBroadcast(context, this, 2)
        }
        CertAuthCallbackInstance.getInstance().certStatus = 2
        CertAuthCallbackInstance.getInstance().invoke()
        AutonymStackManager.getInstance().finishAll()
        if (EmptyUtils.isNotEmpty(desUrl)) {
            HelloRouter.build(context, desUrl).putExtra("certStatus", 2).start()
        }
        release()
    }

    /**
     * Success ending. The result broadcast goes out only when openType equals
     * AutonymFastActivity.DEFAULT_MODE_VALUE, and the change broadcast only when isCertStatus is
     * set.
     */
    private fun onAutonymSuccess() {
        if (openType == AutonymFastActivity.DEFAULT_MODE_VALUE) {
            val intent = Intent("com.cytavel.userbundle.autonym.result")
            intent.putExtra("autonymResult", 1)
            context?.apply {
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            }
        }
        if (isCertStatus) {
            val intent = Intent("com.cytavel.autonym.change")
            context?.apply {
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            }
        }
        // Status 0 then reaches the completion broadcast, AutonymUtil.notifyResult, the desUrl
        // route and CertAuthCallbackInstance before the stack is finished, with release running
        // last.
        callbackKey?.apply {
            sendCompletedBroadcast(context, this, 0)
        }
        context?.apply {
            HMUIToast.toast(this, getString(R.string.user_str_autonym_success))
        }
        AutonymUtil.notifyResult(callbackKey, 0, 1)
        if (context != null && EmptyUtils.isNotEmpty(desUrl)) {
            HelloRouter.build(context, desUrl).putExtra("certStatus", 0).start()
        }
        CertAuthCallbackInstance.getInstance().certStatus = 0
        CertAuthCallbackInstance.getInstance().invoke()
        AutonymStackManager.getInstance().finishAll()
        release()
    }

    /**
     * After context is nulled, isActivityGone returns true, so callbacks that arrive later, such
     * as a grant result, stop at their guard.
     */
    private fun release() {
        coroutine.cancel()
        loadingDialog = null
        context = null
    }

    /**
     * The null test comes first, so the !! calls run only on a non-null context.
     */
    private fun isActivityGone() = context == null || context!!.isFinishing || context!!.isDestroyed

    private fun buildAuthUrl(): String {
        // The environment tag picks the path: for "pro" no segment is added, while any other tag,
        // for example "uat", inserts "uat/" before latest.
        val evn = EnvironmentManger.getInstance().getEnvTag()
        return "https://m.app.example/AppAuthH5/${if ("pro" == evn) "" else "$evn/"}latest/index.html#/accounts/"
    }

    private fun reportClickEvent() {
        val clickButtonEvent = ClickButtonEvent(
                "usr",
                "usr_certification_options",
                "usr_alipay_accounts_exceeded_click")
        HiUBT.getInstance().track(clickButtonEvent)
    }

    /**
     * Entry point. A null or empty scope fetches grant info from LoginService with a plain
     * AuthAction; otherwise AutoymService is asked with AutonymAuthAction(scope). Both branches
     * act the same after the await: success passes response.data to startGrant, while an API
     * failure stores any message in CertAuthCallbackInstance and falls back to onAuthSuccess.
     */
    fun startAuthFlow() {
        if (TextUtils.isEmpty(scope)) {
            coroutine.launch {
                val netCall = UserNetClient.create(LoginService::class.java).getAuthInfo(AuthAction())
                val response = netCall.await()
                when {
                    response.isSuccess -> startGrant(response.data)
                    response.isApiFailed -> {
                        response.msg?.apply {
                            CertAuthCallbackInstance.getInstance().setErrorMsg(this)
                        }
                        onAuthSuccess()
                    }
                }
            }
        } else {
            coroutine.launch {
                val netCall = UserNetClient.create(AutoymService::class.java).getAuthInfo(AutonymAuthAction(scope))
                val response = netCall.await()
                when {
                    response.isSuccess -> startGrant(response.data)
                    response.isApiFailed -> {
                        response.msg?.apply {
                            CertAuthCallbackInstance.getInstance().setErrorMsg(this)
                        }
                        onAuthSuccess()
                    }
                }
            }
        }
    }


    /**
     * Tracked from showAccountsExceededDialog under the same module and page names as the click
     * event.
     */
    private fun reportExposeEvent() {
        val exposeEvent = ExposeEvent(
                "usr",
                "usr_certification_options",
                "usr_alipay_accounts_exceeded",
                "usr_alipay_accounts_exceeded",
                1)
        HiUBT.getInstance().track(exposeEvent)
    }
}
