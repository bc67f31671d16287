/*
 * Runs the login screen: picks which login strategy and fragment to show, and drives the Alipay
 * login flow. handleIntent chooses ALI, DEFAULT or NORMAL from four inputs: whether Alipay is
 * installed, the module config, an A/B experiment and the quick-login inputs. Alipay login runs as
 * a chain of calls: onAliLogin gets the auth info, handleAuthInfo starts the Alipay SDK,
 * initAuthInfo exchanges the authCode, and handleLoginInfo or handleLoginError handles the result.
 * handleLoginError branches by code into SMS or voice verification, phone confirmation, a strategy
 * switch or identity verification. quickLoginOpen and fromTokenInValid are set in handleIntent and
 * read by the later calls.
 */
package com.cytavel.userbundle.business.login.presenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.Fragment

import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.advertbundle.ubt.AttributionEventHelper
import com.cytavel.alipayauth.base.AliPayPlatform
import com.cytavel.alipayauth.model.entity.AliAuthResultModel
import com.cytavel.alipayauth.model.entity.AliPayAuthInfo
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommand
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommandImpl
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.component.logger.Logger
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.mobtechauth.utils.MobTechAuthUtil
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.publicbundle.utils.SystemUtils
import com.cytavel.router.HelloRouter
import com.cytavel.thirdpartyauth.HelloThirdPartyAuth
import com.cytavel.thirdpartyauth.listener.AuthListener
import com.cytavel.userbundle.business.account.identityverify.UserEntityVerifyInterceptor
import com.cytavel.userbundle.business.confirmphone.UserConfirmPhoneActivity
import com.cytavel.userbundle.business.login.VerificationCodeActivity
import com.cytavel.userbundle.business.login.check.ILoginCheck
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.business.login.loginstrategy.ILoginStrategy
import com.cytavel.userbundle.business.login.loginstrategy.LoginStrategyManager
import com.cytavel.userbundle.business.login.model.api.AuthAction
import com.cytavel.userbundle.business.login.model.api.CaptchaAction
import com.cytavel.userbundle.business.login.model.api.LoginAuthAction
import com.cytavel.userbundle.business.login.model.entity.AuthInfo
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import com.cytavel.userbundle.business.login.model.entity.LoginStrategy
import com.cytavel.userbundle.business.login.quicklogin.UserQuickLoginManager
import com.cytavel.userbundle.business.login.voicecode.VoiceCodeActivity
import com.cytavel.userbundle.business.unreadmessage.MessageReposity
import com.cytavel.userbundle.config.ThirdPartyAuthConfig
import com.cytavel.userbundle.net.UserAuthClient
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.ApplicationInstance
import com.cytavel.userbundle.utils.UserModuleConfigInstance
import com.cytavel.userbundle.utils.UserUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Date

import kotlinx.coroutines.launch

/**
 * Presenter holding the strategy manager and the intent flags; every network callback runs in the
 * presenter's coroutine scope or through autoDispose.
 */
class NewLoginPresenterImpl(
    context: Context,
    val view: NewLoginPresenter.View
) : AbstractPresenter(context, view), NewLoginPresenter {
    /**
     * Built on first use, which is when a login succeeds in handleLoginInfo; it receives this
     * presenter.
     */
    private val loginCheck: ILoginCheck by lazy { iLoginCheck(context, this) }
    /**
     * Holds the current strategy and its fragment; switchLoginStrategy is the only writer here.
     */
    private val loginStrategyManager by lazy { LoginStrategyManager(context) }
    /**
     * Starts true, but handleIntent overwrites it with the intent extra, which defaults to false;
     * before handleIntent runs, resolveLoginStrategy treats quick login as open.
     */
    private var quickLoginOpen = true
    /**
     * Read by goHomeIfFromTokenInvalid and passed into each strategy's arguments bundle.
     */
    private var fromTokenInValid = false

    /**
     * Null when the manager has no fragment class or the view has no matching fragment.
     */
    private fun currentFragment(): Fragment? {
        return loginStrategyManager.getFragmentClass()?.let { view.getFragment(it) }
    }

    /**
     * Runs at construction, before handleIntent: the cached login info is cleared first, then
     * quick login is prepared with false.
     */
    init {
        clearLoginInfoCache()
        UserQuickLoginManager.prepare(context, false)
    }

    /**
     * The account service is notified only if the router finds one; navigating home still depends
     * on fromTokenInValid.
     */
    override fun onLoginCancel() {
        val service = HelloRouter.getService(IAccountService::class.java)
        service?.notifyLoginCancel()
        goHomeIfFromTokenInvalid()
    }

    override fun handleIntent(intent: Intent) {
        // These values are all read before the flags are updated, and the strategy choice below
        // uses them.
        val aliAppInstalled =
            SystemUtils.isAppInstalled(context, ALIPAY_PACKAGE_NAME)
        val config = UserModuleConfigInstance.getConfig()
        val mobTechIS = MobTechAuthUtil.getPlatformType(context)
        val quickLoginPhone = SPHandle.getInstance(context, "sp_user_login_quick_login")
                .getString("user_login_quick_login_phone")

        // Both flags default to false when the extra is missing.
        quickLoginOpen = intent.getBooleanExtra("isOpenQuickLogin", false)
        fromTokenInValid = intent.getBooleanExtra(KEY_IS_FROM_TOKEN_INVALID, false)
        // Persists the token-invalid flag under its own preference key alongside the in-memory
        // field.
        SPHandle.getInstance(context, "sp_user_login").putBoolean("user_login_is_from_token_invalid", fromTokenInValid)

        // ALI needs three things: Alipay is installed, useAliPayLogin is not false, and the
        // experiment version matches. A null config or a null useAliPayLogin both count as
        // allowed. Example: installed, useAliPayLogin null, version mismatch: ALI is skipped, and
        // with no stored phone the result is NORMAL.
        val loginStrategy = if (aliAppInstalled && ((config == null) || config.useAliPayLogin != false) && isAbTestVersionMatched()) {
            switchLoginStrategy(LoginStrategy.ALI)
            LoginStrategy.ALI
        } else if (mobTechIS != null && quickLoginOpen && !TextUtils.isEmpty(quickLoginPhone)) {
            switchLoginStrategy(LoginStrategy.DEFAULT)
            LoginStrategy.DEFAULT
        } else {
            switchLoginStrategy(LoginStrategy.NORMAL)
            LoginStrategy.NORMAL
        }

        // The entry is buffered and only written out by the flushLog call at the end of this
        // method.
        ThirdPartyAuthConfig.addLog("loginStrategy:$loginStrategy")

        val currentStrategy: ILoginStrategy? = loginStrategyManager.getCurrentStrategy()

        // Arguments go to the strategy chosen above; the back icon is hidden on the first screen.
        currentStrategy?.updateArguments(Bundle().apply {
            putBoolean(KEY_IS_FROM_TOKEN_INVALID, fromTokenInValid)
            putBoolean(KEY_IS_BACK_ICON_VISIBLE, false)
        })

        ThirdPartyAuthConfig.flushLog()
    }

    /**
     * Order matters: the fragment lookup reads the fragment class of the strategy just set. A null
     * fragment is also stored.
     */
    override fun switchLoginStrategy(loginStrategy: LoginStrategy) {
        loginStrategyManager.setLoginStrategy(loginStrategy)
        currentFragment().let {
            loginStrategyManager.setFragment(it)
        }
    }

    /**
     * The strategy is captured before the request so the final click label reflects the screen the
     * user tapped on.
     */
    override fun onAliLogin(isAlEasyLogin: Boolean) {
        val time = ClickButtonEvent("usr", "user_login", "usr_click_alipay")
        HiUBT.getInstance().track(time)
        val loginStrategy = loginStrategyManager.getCurrentStrategy()

        view.showLoading()
        coroutine.launch {
            val response: HiResponse<AuthInfo> = UserNetClient.create(LoginService::class.java)
                .getAliAuthInfo(AuthAction())
                .await()
            view.hideLoading()
            // A response that is neither successful nor an API failure skips both branches, but
            // the trailing events and start time below are still recorded.
            if (response.isSuccess) {
                handleAuthInfo(response.data, isAlEasyLogin)
            } else if (response.isApiFailed) {
                reportAliLoginEvent(
                    response.code.toString(),
                    response.msg,
                    "false",
                    "支付宝登录"
                )
                UserUtils.reportLoginFail(
                    context, response.code, response.msg, 1,
                    "支付宝登陆授权环节失败"
                )
            }
            UbtUtil.addPlatformCustomEvent("click_alipay_login", null)
            // The stored begin time is written after the auth-info request has completed, not when
            // the button was tapped.
            SPHandle.getInstance(context, "sp_user_login_action_begin_time_config")
                .putString("user_login_action_begin_time", UserUtils.formatTime(Date()))

            // Example: current strategy QUICK gives the quick-login page label; null or any other
            // strategy gives the normal login page label.
            UbtUtil.addPlatformClickBtn(
                if (loginStrategy != null && loginStrategy.getLoginStrategy() == LoginStrategy.QUICK) "APP_一键登录页" else "APP_登录页",
                "APP_登录_支付宝快登", null
            )
        }
    }

    /**
     * Clears the message repository before routing home, only when the screen was opened with the
     * token-invalid flag.
     */
    override fun goHomeIfFromTokenInvalid() {
        if (fromTokenInValid) {
            MessageReposity.clear()
            HelloRouter.build(context, "/app/home").start()
        }
    }

    /**
     * Returns QUICK only when coming from NORMAL with quick login open and a stored phone. Any
     * other case, such as coming from QUICK, ALI or DEFAULT, yields NORMAL.
     */
    override fun resolveLoginStrategy(curLoginStrategy: LoginStrategy) {
        val quickLoginPhone = SPHandle.getInstance(context, "sp_user_login_quick_login")
            .getString("user_login_quick_login_phone")

        val delegate = if (
            curLoginStrategy == LoginStrategy.NORMAL
            && quickLoginOpen
            && !TextUtils.isEmpty(quickLoginPhone)
        ) {
            LoginStrategy.QUICK
        } else {
            LoginStrategy.NORMAL
        }

        switchLoginStrategy(delegate)

        val currentFragment: ILoginStrategy? = loginStrategyManager.getCurrentStrategy()

        // For QUICK the back-icon key is left out of the bundle; for NORMAL it is true, so the
        // user can return.
        currentFragment?.updateArguments(Bundle().apply {
            putBoolean(KEY_IS_FROM_TOKEN_INVALID, fromTokenInValid)
            if (delegate == LoginStrategy.NORMAL) {
                putBoolean(KEY_IS_BACK_ICON_VISIBLE, true)
            }
        })
    }

    /**
     * 处理授权认证事件
     *
     * @param authCode
     * @param isAlEasyLogin
     */
    private fun initAuthInfo(authCode: String?, isAlEasyLogin: Boolean) {
        view.showLoading()
        coroutine.launch {
            //使用fromType区分支付宝登陆类型，原登陆置空，支付宝快登非空
            val fromType = if (isAlEasyLogin) "RECMD_ALIPAY" else ""
            // The app version goes with the authCode so the server receives it along with the
            // login request.
            val response: HiResponse<LoginInfo> = UserNetClient.create(LoginService::class.java)
                .aliLoginAuth(
                    LoginAuthAction(authCode, AppUtils.getAppVersion(context), fromType)
                )
                .await()
            view.hideLoading()
            // Same success and error dispatch as newEntityVerifyAliLogin, so error codes from
            // either path reach handleLoginError.
            if (response.isSuccess) {
                handleLoginInfo(response.data)
            } else if (response.isApiFailed) {
                handleLoginError(response.data, response.code, response.msg)
            }
            // The easy-login path reports to its own result event; the ordinary path reports the
            // code and success flag as strings.
            if (isAlEasyLogin) {
                reportAliLoginResult(response.isSuccess, response.msg)
            } else {
                reportAliLoginEvent(
                    response.code.toString(),
                    response.msg,
                    "${response.isSuccess}",
                    "支付宝登录"
                )
            }

        }
    }

    /**
     * 处理授权信息
     *
     * @param info
     */
    private fun handleAuthInfo(info: AuthInfo?, isAlEasyLogin: Boolean) {
        // With null info or an empty infoStr it returns without any message, leaving only the
        // hidden loading indicator.
        view.hideLoading()
        if (info == null || TextUtils.isEmpty(info.infoStr)) {
            return
        } else {
            val aliPayAuthInfo = AliPayAuthInfo()
            aliPayAuthInfo.orderInfo = info.infoStr
            // The platform registered under the "ALIPAY" key is cast to AliPayPlatform; if none is
            // registered, a message is shown and auth never starts.
            val platform =
                HelloThirdPartyAuth.getTargetPlatform("ALIPAY") as AliPayPlatform?
            if (platform == null) {
                view.showMessage(getString(R.string.ali_login_platform_null))
                return
            }
            platform.startAuth(context, aliPayAuthInfo, object : AuthListener<AliAuthResultModel> {
                override fun onSuccess(data: AliAuthResultModel?) {
                    initAuthInfo(data?.authCode, isAlEasyLogin)
                }

                override fun onFailed(code: String, msg: String) {
                    // Falls back to the platform-null string when the SDK gives an empty message.
                    view.showMessage(if (TextUtils.isEmpty(msg)) getString(R.string.ali_login_platform_null) else msg)
                    UserUtils.reportLoginFail(context, code, msg, 1, "支付宝登陆授权环节失败")
                    Logger.e("Login ali fail , code:$code, msg:$msg")
                }

            })
        }
    }

    /**
     * 处理登录信息，包括是否是新用户注册
     *
     * @param info
     */
    private fun handleLoginInfo(info: LoginInfo?) {
        // A missing or empty token counts as a failed login even when the response was successful.
        view.hideLoading()
        if (info == null || TextUtils.isEmpty(info.token)) {
            view.showMessage(context.getString(R.string.ali_login_fail))
            return
        } else {

            // On first login three events fire: an attribution event, with a guid map or null when
            // guid is null; a signup event; and a register event with guid defaulting to empty.
            if (info.isUserFirstLogin) {
                AttributionEventHelper.addAttributionEvent(
                    "market_register",
                    info.guid?.let { mapOf("guid" to it) }
                )
                UbtUtil.addPlatformCustomEvent("signup", null)
                UserUtils.trackEvent(context, EmptyUtils.emptyIfNull(info.guid), "__register")
            }
            // The login is handed to loginCheck with the value 2 and the login info; the Alipay
            // login tracking event follows.
            loginCheck.check(2, info)
            val active = ClickButtonEvent("usr", "user_login", "usr_alipay_login")
            HiUBT.getInstance().track(active)
        }
    }

    /**
     * 处理登录失败
     *
     * @param info
     * @param code
     * @param msg
     */
    private fun handleLoginError(info: LoginInfo?, code: Int, msg: String?) {
        // Dispatches on the server code; only the else branch also files a login-failure report.
        Logger.e("Login ali fail , code:$code,mobile:${info?.mobile},msg:$msg")
        when (code) {
            // A non-empty msg is passed to onFailed, then the verifyType picks SMS or voice
            // verification.
            7000 -> {
                com.cytavel.publicbundle.logger.Logger.log("Login ali fail , code:$code,mobile:${info?.mobile},verifyType:${info?.verifyType}")
                if (!msg.isNullOrEmpty()) {
                    onFailed(code, msg)
                }
                showVerificationByType(info)
            }
            // The LoginInfo travels as a Serializable extra to the phone-confirmation screen, and
            // this screen closes.
            7001 -> {
                com.cytavel.publicbundle.logger.Logger.log("Login ali fail , code:$code,mobile:${info?.mobile}")
                var bundle = Bundle()
                bundle.putSerializable("LoginInfo", info)
                UserConfirmPhoneActivity.start(context, bundle)
                view.finish()
            }
            // It switches strategy to DEFAULT only if a MobTech platform exists and quick login is
            // open. Unlike handleIntent, the stored phone is not checked.
            51000 -> {
                if (!msg.isNullOrEmpty()) {
                    onFailed(code, msg)
                }
                val loginStrategy: LoginStrategy

                if (MobTechAuthUtil.getPlatformType(context) != null && quickLoginOpen) {
                    switchLoginStrategy(LoginStrategy.DEFAULT)
                    loginStrategy = LoginStrategy.DEFAULT
                } else {
                    switchLoginStrategy(LoginStrategy.NORMAL)
                    loginStrategy = LoginStrategy.NORMAL
                }

                ThirdPartyAuthConfig.addLog("loginStrategy:$loginStrategy")

            }
            // orderNo is always null on this path; a null info gives null url and token, which
            // ends in the quick-login failure message.
            6005 -> {
                verifyAliLogin(info?.authUrl, info?.authToken, null)
            }
            else -> {
                onFailed(code, msg)
                UserUtils.reportLoginFail(context, code, msg, 1, "支付宝登陆授权环节失败")
            }
        }

    }

    /**
     * Unknown verifyType values and null info do nothing. SMS sends a captcha first, while voice
     * opens its screen directly.
     */
    private fun showVerificationByType(info: LoginInfo?) {
        info?.let {
            when (info.verifyType) {
                "sms_verification_code" -> {
                    sendCodeV2(it.mobile)
                }
                "voice_verification_code" -> {
                    showVoiceCode(it.mobile)
                }
            }
        }
    }

    /**
     * Both verification screens are opened with source 6 and close this screen.
     */
    private fun showVerificationCode(mobile: String?) {
        VerificationCodeActivity.startWithSource(context, mobile, 6)
        view.finish()
    }

    private fun showVoiceCode(mobile: String?) {
        VoiceCodeActivity.startWithSource(context, mobile, 6)
        view.finish()
    }

    /**
     * Both url and token must be non-empty. The success callback's token is passed to
     * newEntityVerifyAliLogin, and a failure shows the account-verify message.
     */
    private fun verifyAliLogin(authUrl: String?, authToken: String?, orderNo: String?) {
        if (authUrl.isNullOrEmpty() || authToken.isNullOrEmpty()) {
            view.showMessage(getString(R.string.login_quick_login_fail))
            return
        }
        UserEntityVerifyInterceptor.startVerify(context, authUrl, authToken, orderNo,
            { data -> newEntityVerifyAliLogin(data) },
            { view.showMessage(getString(R.string.user_string_account_verify_fail)) })
    }

    /**
     * Results re-enter handleLoginError, so a repeated 6005 starts another identity verification.
     */
    private fun newEntityVerifyAliLogin(authToken: String) {
        view.showLoading()
        coroutine.launch {
            val response: HiResponse<LoginInfo> = UserEntityVerifyInterceptor.verifyLogin(authToken)
            view.hideLoading()
            if (response.isSuccess) {
                handleLoginInfo(response.data)
            } else if (response.isApiFailed) {
                handleLoginError(response.data, response.code, response.msg)
            }
        }
    }

    /**
     * Results are observed on the main thread and disposal goes through autoDispose. Only a
     * non-null CaptchaModel opens the verification screen.
     */
    private fun sendCodeV2(phone: String?) {
        UserAuthClient.create(LoginService::class.java)
            .sendCaptcha(CaptchaAction(null, phone, "1"))
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDispose())
            .subscribe(object : ObservableTransfer<Unit?, CaptchaModel>() {
                override fun done(data: CaptchaModel?) {
                    data?.let {showVerificationCode(phone)}
                }

                override fun fail(code: Int, msg: String?, bundle: Bundle?) {
                    onFailed(code, msg)
                }

                // The base handling runs first, then onWrongEnvironmentFailed.
                override fun onWrongEnvironment() {
                    super.onWrongEnvironment()
                    onWrongEnvironmentFailed()
                }
            })
    }

    /**
     * 获取 clientId、上报事件
     */
    private fun reportAliLoginEvent(
        failureReasonCode: String?,
        failureReason: String?,
        loginResult: String?,
        loginType: String?
    ) {
        // The clientId is taken from the application instance rather than the presenter context.
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())

        val active = ExposeEvent(
            "usr", "user_login",
            "usr_login_ok", "usr_login_ok", 1
        )
        // Failure fields are added only when non-null; loginResult and loginType are always set.
        failureReasonCode?.let {
            active.putBusinessInfo("failureReasonCode", it)
        }
        failureReason?.let {
            active.putBusinessInfo("failureReason", it)
        }
        active.putBusinessInfo("loginResult", loginResult)
        active.putBusinessInfo("systemcode", "62")
        active.putBusinessInfo("clientId", clientId)
        active.putBusinessInfo("loginType", loginType)
        HiUBT.getInstance().track(active)
    }

    /**
     * 支付宝登录埋点上报
     *
     * @param loginResult
     * @param failureReason
     */
    private fun reportAliLoginResult(loginResult: Boolean?, failureReason: String?) {
        // loginResult is written through string interpolation, so true gives "true" and a null
        // would give "null".
        if (context != null) {
            val clientId = ClientIdUtils.getClientId(context)
            val active = ExposeEvent(
                "usr", "usr_Alipay_Login_Page",
                "usr_alipay_login_result", "usr_alipay_login_result", 1
            )
            active.putBusinessInfo("systemcode", "62")
            failureReason?.let {
                active.putBusinessInfo("failureReason", it)
            }
            active.putBusinessInfo("loginResult", "$loginResult")
            active.putBusinessInfo("clientId", clientId)
            HiUBT.getInstance().track(active)
        }
    }

    /**
     * 清除 LoginInfo 缓存
     */
    private fun clearLoginInfoCache() {
        // The callback object overrides nothing, so execute runs with LogoutCommand.Callback's
        // defaults.
        val command: LogoutCommand = LogoutCommandImpl(context, object : LogoutCommand.Callback {})
        command.execute()
    }

    /**
     * Compares the experiment's versionID with a fixed ID; any other version, including none,
     * gives false.
     */
    private fun isAbTestVersionMatched(): Boolean {
        val testManager = CytaVelAbTest.getInstance()
        val abTestModel =
            testManager.getExperiment(context, "202309041359366357", "202309041359380456")
        return abTestModel.versionID == "202309041402302173"
    }

    companion object {
        /**
         * The same keys name the intent extra and the strategy argument entries.
         */
        const val KEY_IS_FROM_TOKEN_INVALID = "isFromTokenInValid"

        const val KEY_IS_BACK_ICON_VISIBLE = "isBackIconVisible"

        /**
         * Package checked by handleIntent to decide whether the ALI strategy is possible.
         */
        const val ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone"
    }
}
