/*
 * Runs a login screen from the presenter side. The protocol flag starts unchecked. A login click
 * either enables login on the hosting LoginActivity or first shows a cached agreement dialog,
 * whose confirm flips the flag and then enables login. Strategy switches and other-login requests
 * go to the callback given through setLoginCallback, and loadLoginProblems fetches a remote config
 * list on `coroutine`. When the login-check helper finishes, its callback closes the screen,
 * routing home first if needed, and most actions also send UBT tracking events.
 */
package com.cytavel.userbundle.business.login.allogin.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.router.HelloRouter
import com.cytavel.ui.app.dialog.HMUILoadingDialog
import com.cytavel.userbundle.business.changemobile.model.api.UserConfigApolloAction
import com.cytavel.userbundle.business.login.LoginActivity
import com.cytavel.userbundle.business.login.accountexception.loginProblems.model.ProblemInfo
import com.cytavel.userbundle.business.login.check.LoginCheckImpl
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.business.login.listener.ILoginCallback
import com.cytavel.userbundle.business.login.model.entity.LoginStrategy
import com.cytavel.userbundle.business.login.utils.ProtocolStatusDialogUtils
import com.cytavel.userbundle.business.login.view.CantCancelLoadingDialogHelper
import com.cytavel.userbundle.environment.UserH5Helper
import com.cytavel.userbundle.net.UserNetClient

import kotlinx.coroutines.launch

class AlLoginPresenterImpl(context: Context, private var view: AlLoginPresenterI.View?) : AbstractPresenter(context, view), AlLoginPresenterI {
    /**
     * Set only through setLoginCallback; while it is null, quickLogin, loginWithOther and
     * normalLogin skip the callback call.
     */
    private var loginCallback: ILoginCallback? = null
    /**
     * Whether the user agreed to the protocol; only toggleProtocolCheck flips it.
     */
    private var protocolChecked: Boolean = false
    /**
     * Copied from the launch bundle by readArguments and read only when the finish callback runs,
     * so readArguments must be called before login finishes.
     */
    private var fromTokenInvalid: Boolean = false
    /**
     * Built on the first click while the protocol is unchecked and reused on later clicks.
     */
    private var protocolDialog: EasyBikeDialog? = null
    /**
     * Lazy, but the init block reads it at once, so the helper is created during construction with
     * whatever view is set at that moment.
     */
    private val loginCheckLazy: kotlin.Lazy<LoginCheckImpl> = kotlin.lazy { LoginCheckImpl(context, getView()) }
    private fun getLoginCheck() = loginCheckLazy.value
    private val loadingDialogLazy = lazy<HMUILoadingDialog> {
        CantCancelLoadingDialogHelper.getLoadingDialog(context)
    }
    private fun getLoadingDialog() = loadingDialogLazy.value

    init {
        // Order matters: the loading dialog is hidden before the screen finishes, and the home
        // route starts before finish when the screen was opened after a token-invalid event.
        getLoginCheck().setFinishCallback {
            CantCancelLoadingDialogHelper.hideLoading(context, getLoadingDialog())
            if (fromTokenInvalid) {
                HelloRouter.build(context, "/app/home").start()
            }
            getView()?.finish()
        }
    }

    override fun releaseView() {
        this.view = null
    }

    override fun setLoginCallback(callback: Context?) {
        // The argument must implement ILoginCallback; the cast throws for any other type, and for
        // null.
        this.loginCallback = callback as ILoginCallback
    }

    override fun readArguments(bundle: Bundle) {
        fromTokenInvalid = bundle.getBoolean("isFromTokenInValid")
    }

    fun getView(): AlLoginPresenterI.View?
    {
        return view
    }

    fun setView(view: AlLoginPresenterI.View?) {
        this.view = view
    }

    override fun openProtocolPage(protocol: String?) {
        // A null or empty value falls back to the default H5 layer page with its button hidden.
        var starter = if (TextUtils.isEmpty(protocol)) {
            WebStarter.with(context).setUrl(UserH5Helper.getH5Url("layer?showBtn=false"))
        } else {
            WebStarter.with(context).setUrl(protocol)
        }
        starter.start()
    }

    override fun onLoginClick() {
        if (protocolChecked) {
            closeLoginScreen()
        } else {
            if (protocolDialog == null && context != null) {
                val protocolText = ProtocolStatusDialogUtils.getAliLoginProtocolText(context)
                val contentView = ProtocolStatusDialogUtils.createContentView(context, protocolText)
                protocolDialog = ProtocolStatusDialogUtils.createProtocolDialog(context,
                    contentView,
                    {
                        // The dialog exists only while unchecked, so this toggle moves the flag
                        // from false to true before login is enabled.
                        toggleProtocolCheck()
                        closeLoginScreen()
                    }
                )
            }
            // Skips show() on repeated taps while the dialog is already on screen.
            protocolDialog?.run {
                if (!isShowing) {
                    show()
                }
            }
        }
        // Runs on both branches, whether login was enabled or the dialog was shown.
        trackClickAlipay()
    }

    private fun closeLoginScreen()
    {
        // Enables login only while the hosting LoginActivity is neither finishing nor destroyed;
        // any other context leaves things unchanged.
        if (context is LoginActivity && !(context as LoginActivity).isActivityGone()) {
            (context as LoginActivity).loginEnabled = true
        }
    }

    override fun showProtocol(platformType: String) {
        ProtocolStatusDialogUtils.openProtocolPage(context, platformType)
    }

    override fun getProtocolText(platformType: String): String {
        return ProtocolStatusDialogUtils.getQuickLoginAgreementText(context, platformType)
    }

    override fun loadLoginProblems() {
        UbtUtil.addClickBtn("user_loginchange", "usr_login_problem", "usr")
        val clickButtonEvent = ClickButtonEvent("usr", "user_login", "usr_problem")
        HiUBT.getInstance().track(clickButtonEvent)

        var list: List<ProblemInfo> = arrayListOf()
        getView()?.showLoading()
        // await suspends this coroutine until the config request returns.
        coroutine.launch {
            try {
                var action = UserConfigApolloAction().apply {
                    configKey = "login.encounter.problems"
                }
                var response =
                    UserNetClient.createService(LoginService::class.java).getUserConfig(action).await()
                // Loading is hidden as soon as a response arrives, before success or failure is
                // decided.
                getView()?.hideLoading()
                if (response.isSuccess && response.getData() != null) {
                    // Errors while reading or showing the list are only printed, and the return
                    // skips the failure path, so no error message reaches the user.
                    try {
                        list = response.getData()
                        getView()?.showLoginProblems(list)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return@launch
                } else {
                    // A null message gets a fixed fallback text, so onFailed always receives one.
                    if (response.msg == null) {
                        response.msg = "获取数据失败"
                    }
                    onFailed(response.code, response.msg)
                }
            } catch (e: Exception) {
                // Any exception while building or awaiting the request reports code -1 with the
                // network error string.
                onFailed(-1, context.resources.getString(R.string.network_error))
            }
        }
    }

    override fun quickLogin() {
        loginCallback?.switchLoginStrategy(LoginStrategy.QUICK)
    }

    override fun loginWithOther() {
        loginCallback?.onOtherLogin()
    }

    override fun normalLogin() {
        loginCallback?.switchLoginStrategy(LoginStrategy.NORMAL)

        // After switching to the normal strategy, records a click on the one-check button and
        // exposure events for both buttons.
        trackClickOneCheck()
        exposeAlipay()
        exposeOneCheck()
    }

    override fun toggleProtocolCheck() {
        // The icon is picked from the old value: from false, the check icon is set and the flag
        // becomes true; from true, the uncheck icon is set and it becomes false.
        getView()?.setProtocolIcon(if (protocolChecked) {
            R.drawable.user_icon_protocol_uncheck_new
        } else {
            R.drawable.user_icon_protocol_check_new
        })
        protocolChecked = !protocolChecked
    }

    /**
     * True once the activity is finishing or destroyed.
     */
    private fun Activity.isActivityGone() = isDestroyed || isFinishing

    /**
     * 支付宝登录按钮点击事件
     */
    private fun trackClickAlipay() {
        // Each tracking helper does nothing when context is null and attaches the client id as
        // business info.
        context?.apply {
            val clientId = ClientIdUtils.getClientId(this)
            val event = ClickButtonEvent("usr", "usr_Alipay_Login_Page", "usr_alipay_login_sug")
            event.putBusinessInfo("clientId", clientId)
            HiUBT.getInstance().track(event)
        }
    }

    /**
     * 一键登录按钮点击埋点
     */
    private fun trackClickOneCheck() {
        context?.apply {
            val clientId = ClientIdUtils.getClientId(this)
            val event = ClickButtonEvent("usr", "usr_Alipay_Login_Page", "usr_one_check_login")
            event.putBusinessInfo("clientId", clientId)
            HiUBT.getInstance().track(event)
        }
    }

    /**
     * 支付宝登陆按钮曝光埋点
     */
    private fun exposeAlipay() {
        context?.apply {
            val clientId = ClientIdUtils.getClientId(this)
            val event = ExposeEvent("usr", "usr_Alipay_Login_Page",
					"usr_alipay_login_sug", "usr_alipay_login_sug", 1)
            event.putBusinessInfo("clientId", clientId)
            HiUBT.getInstance().track(event)
        }
    }

    /**
     * 一键登录按钮曝光埋点
     */
    private fun exposeOneCheck() {
        context?.apply {
            val clientId = ClientIdUtils.getClientId(this)
            val event = ExposeEvent("usr", "usr_Alipay_Login_Page",
					"usr_one_check_login", "usr_one_check_login", 1)
            event.putBusinessInfo("clientId", clientId)
            HiUBT.getInstance().track(event)
        }
    }
}
