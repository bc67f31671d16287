/*
 * Drives the SMS verification-code screen: it gets a code sent to `phone`, then submits the typed
 * code either to log in or to change a bound mobile number. Sending goes through
 * `swipeCaptchaManager`, which loads a slider puzzle that `checkSwipeCaptcha` verifies. Some error
 * codes switch to the image captcha (`captchaImpl`), to the voice-code screen, or to a send-limit
 * dialog. `login` and `newEntityVerifyCodeLogin` await the server in `coroutine` and pass every
 * response to `handleLoginSuccess` or `handleLoginFail`. Error 6005 detours through identity
 * verification and then re-enters those same handlers. The helper objects are built lazily on
 * first use, and the two dialogs are kept in fields so one instance is reused.
 */
package com.cytavel.userbundle.business.login.presenter

import android.content.Context
import android.text.TextUtils
import com.cytavel.advertbundle.ubt.AttributionEventHelper
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.component.cache.HelloCache
import com.cytavel.component.cache.contract.HelloCacheDataSpace
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.corebundle.utils.NetUtils
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.swipecaptchaimpl.HelloSwipeCaptcha
import com.cytavel.swipecaptchaimpl.listener.OnSwipeCaptchaListener
import com.cytavel.user.service.services.views.presenter.IImageCaptchaLoginViewPresenter
import com.cytavel.userbundle.business.account.identityverify.UserEntityVerifyInterceptor
import com.cytavel.userbundle.business.captcha.CaptchaImpl
import com.cytavel.userbundle.business.captcha.ICaptchaCallback
import com.cytavel.userbundle.business.captcha.ICaptchaRefreshCallback
import com.cytavel.userbundle.business.changemobile.bindmobile.ChangeBindMobileImpl
import com.cytavel.userbundle.business.changemobile.bindmobile.NewChangeBindMobileImpl
import com.cytavel.userbundle.business.login.check.ILoginCheck
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.business.login.model.api.LoginAction
import com.cytavel.userbundle.business.login.model.api.VoiceVerificationCodeAction
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import com.cytavel.userbundle.business.login.swipecaptcha.SwipeCaptchaManager
import com.cytavel.userbundle.business.login.view.ImageCaptchaLoginView
import com.cytavel.userbundle.business.login.voicecode.VoiceCodeActivity
import com.cytavel.userbundle.net.UserAuthClient
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.ApplicationInstance
import com.cytavel.userbundle.utils.UserModuleConfigInstance
import com.cytavel.userbundle.utils.UserUbtUtil
import com.cytavel.userbundle.utils.UserUtils
import kotlinx.coroutines.launch

/**
 * `from` picks the flow and is compared against the FORM_* constants below; it defaults to 0,
 * which matches none of them.
 */
class VerificationCodePresenterImpl(context: Context, val view: VerificationCodePresenter.View, private var phone: String, private var from: Int = 0) : AbstractPresenter(context, view), IImageCaptchaLoginViewPresenter.OnCaptchaImageListener, VerificationCodePresenter {

    companion object {

        const val CACHE_MODEL_CODE = "Platform"

        /**
         * Config key read from the CACHE_MODEL_CODE module for the "code not received" page, with
         * NATIVE_URL passed as the default value.
         */
        const val NATIVE_CODE = "user_no_captcha_url"

        const val CACHE_KEY = "userBusinessApp"

        /**
         * 没有收到验证码native
         */
        const val NATIVE_URL = "https://link.example/1gx8wl"

        //短信验证码错误
        const val ERROR_VERIFICATION_CODE = 107

        /**
         * Form types passed in as `from` or `fromType`. FORM_LOGIN is sent to the image-captcha
         * request as 4 instead of 3.
         */
        const val FORM_CONFIRM_PHONE_BIND_NEW_PHONE = 1

        const val FORM_CONFIRM_PHONE_BIND_OLD_PHONE = 2

        const val FORM_LOGIN = 3

        const val FORM_NEW_CONFIRM_PHONE_BIND_NEW_PHONE = 4

        const val FORM_NEW_CONFIRM_PHONE_BIND_OLD_PHONE = 5

        const val FORM_AUTHENTICATION = 6

        const val PAGE_ID_VERIFICATION_CODE = "usr_enter_sms_code"

        const val MODULE_ID_VERIFICATION_CODE_SUCCESS = "usr_sms_code_login"

        const val MODULE_ID_VERIFICATION_CODE_FAIL = "usr_sms_code_login_fail"
    }

    /**
     * Page address for the "code not received" link; it stays empty until `initDynamicConfig` runs
     * inside `codeNotReceived`.
     */
    private var notReceivedCode: String = ""

    private var loginNoticeDialog: EasyBikeDialog? = null

    private var sendCodeLimitDialog: EasyBikeDialog? = null

    /**
     * Each lazy helper receives this presenter as its callback target and is created only on first
     * access.
     */
    private val iLoginCheck: ILoginCheck by lazy { createILoginCheck(context, this) }

    private val changeBindMobileImpl by lazy { createChangeBindMobileImpl(context, this) }

    private val newChangeBindMobileImpl by lazy { createNewChangeBindMobileImpl(context, this) }

    private val captchaImpl by lazy { createCaptchaImpl(context, this) }

    private val swipeCaptchaManager by lazy { createSwipeCaptchaManager(context, this) }

    private val helloSwipeCaptcha by lazy { createHelloSwipeCaptcha(context) }

    /**
     * Loads a slider puzzle for `phone`. On success it swaps the loading indicator for the puzzle
     * images and height. On error, 105 or 116 shows the send-limit dialog, and any other code
     * shows the server text.
     */
    private fun getSwipeCaptcha(phone: String) {
        swipeCaptchaManager.loadSwipeCaptcha(phone, { captchaImage, captchaBgImage, captchaHeigh ->
            view.hideLoading()
            view.showSwipeCaptcha(captchaImage, captchaBgImage, captchaHeigh)
        }, { errorCode, errorDesc ->
            when (errorCode) {
                // 改用图形验证码发送
                -9999 -> {
                    // The countdown starts before the image captcha is requested, so the resend
                    // control is already counting while that captcha is shown.
                    view.startCountdown()
                    initSendCaptcha(phone, null)
                }
                105, 116 -> {
                    view.hideLoading()
                    view.enableSendCode()
                    showSendCodeLimitDialog(this@VerificationCodePresenterImpl.context)
                }
                else -> {
                    view.showMessage(errorDesc)
                    view.hideLoading()
                }
            }
        })
    }

    private fun initDynamicConfig() {
        val configCenterManager = ConfigCenterManager.requireInstance()
        // `toString()` turns the returned value into a non-null String before it is stored.
        notReceivedCode = configCenterManager.getModuleAccessor(CACHE_MODEL_CODE).getString(NATIVE_CODE, NATIVE_URL).toString()
    }

    private fun initSendCaptcha(phoneNum: String, captcha: String?) {

        // FORM_LOGIN is translated to 4 here, and every other `from` value is passed through
        // unchanged.
        captchaImpl.requestCaptcha("1", phoneNum, captcha, if (from == FORM_LOGIN) 4 else from, object : ICaptchaCallback {
            override fun onCaptchaShown(captchaView: ImageCaptchaLoginView) {
            }


            override fun onCaptchaError(errorCode: Int, msg: String) {

                // 115 leaves this screen for the voice-code activity. Any other error closes the
                // captcha dialog, but it is only reported when the flow is a login.
                if (errorCode == 115) {
                    VoiceCodeActivity.start(this@VerificationCodePresenterImpl.context, phoneNum, FORM_LOGIN)
                    view.finish()
                } else {
                    view.hideCaptchaDialog()
                    if (from == FORM_LOGIN) {
                        UserUtils.reportError(this@VerificationCodePresenterImpl.context, errorCode, msg, 0, "图形验证码验证环节失败")
                    }
                }
            }

            override fun onCaptchaCancel() {
                if (from == FORM_LOGIN) {
                    UserUtils.reportError(this@VerificationCodePresenterImpl.context, "", getString(R.string.captcha_image_error), 0, "图形验证码验证环节失败")
                }

            }
        })
    }

    /**
     * 账号需要二次身份验证：拿到认证地址和令牌时进入身份验证，验证通过后用验证令牌登录
     */
    private fun verifyCodeLogin(authUrl: String?, authToken: String?, phone: String, verCode: String?) {
        // Both the auth URL and the token are needed to start identity verification; if either is
        // null or empty, the attempt counts as a failed login.
        if (authUrl.isNullOrEmpty() || authToken.isNullOrEmpty()) {
            hideLoadingView()
            view.showMessage(getString(R.string.login_quick_login_fail))
            trackFailEvent()
            return
        }
        // When verification succeeds, the returned token replaces the SMS code as the login
        // credential. `verCode` is only carried along so that a failure can be handled like a
        // normal one.
        UserEntityVerifyInterceptor.intercept(context, authUrl, authToken, phone, { verifyToken ->
            newEntityVerifyCodeLogin(verifyToken, verCode)
        }, {
            hideLoadingView()
            view.showMessage(getString(R.string.user_string_account_verify_fail))
            trackFailEvent()
        })
    }

    private fun newEntityVerifyCodeLogin(verifyToken: String, verCode: String?) {
        view.showLoading()
        // The response goes to the same handlers as `login`, so a second 6005 would start
        // verification again. A response that is neither a success nor an API failure only hides
        // the loading indicator.
        coroutine.launch {
            val data = UserEntityVerifyInterceptor.verifyToken(verifyToken)
            view.hideLoading()
            if (data.isSuccess()) {
                handleLoginSuccess(data.data)
            } else if (data.isApiFailed()) {
                handleLoginFail(data.data, data.code, data.msg, verCode)
            }
        }
    }

    override fun onInputFinish(content: String) {
        captchaImpl.inputCaptcha(content)
    }

    override fun codeNotReceived() {
        // The cached value is read before the config is refreshed, and it is overwritten only when
        // it is missing or differs from the new address.
        val url = HelloCache.getString(CACHE_KEY, HelloCacheDataSpace.HelloCacheDataSpacePlatform, null)
        initDynamicConfig()
        if (url == null  || url != notReceivedCode) {
            HelloCache.putString(CACHE_KEY, HelloCacheDataSpace.HelloCacheDataSpacePlatform, notReceivedCode)
        }

        WebStarter.with(context)
                .url(notReceivedCode)
                .start()
    }

    override fun checkSwipeCaptcha(xOffset: Int) {
        // With no network, the request is not made and the send button is re-enabled at once, so
        // the user can retry.
        if (!NetUtils.hasNetWork(context)) {
            view.showMessage(getString(R.string.user_mine_request_error))
            view.hideLoading()
            view.enableSendCode()
            return
        }
        // `phone` is the constructor value and `xOffset` is the slider distance reported by the
        // view. Success means the SMS was sent, so the countdown starts.
        swipeCaptchaManager.checkSwipeCaptcha(phone, xOffset, {
            view.startCountdown()
            view.showMessage(getString(R.string.get_vercode_success))
            view.enableSendCode()
        }, { errorCode, errorDesc ->
            view.hideLoading()
            when (errorCode) {
                // 115 sends the user to the voice-code screen, and 107 keeps the puzzle open with
                // an inline error instead of a toast.
                115 -> {
                    VoiceCodeActivity.start(this@VerificationCodePresenterImpl.context, this@VerificationCodePresenterImpl.phone, FORM_LOGIN)
                    view.finish()
                }
                107 -> view.showSwipeError(true, getString(R.string.swipe_captcha_check_error))
                105, 116 -> {
                    view.enableSendCode()
                    showSendCodeLimitDialog(this@VerificationCodePresenterImpl.context)
                }
                else -> {
                    view.showMessage(errorDesc)
                    view.enableSendCode()
                }
            }
        })
    }

    override fun refreshSwipeCaptcha() {
        // Loading is shown with an empty message; `getSwipeCaptcha` hides it once a puzzle arrives
        // or on most errors.
        view.showLoading("")
        getSwipeCaptcha(phone)
    }

    override fun resendVerificationCode() {
        // A successful resend check loads a fresh puzzle, and the code itself is sent only after
        // `checkSwipeCaptcha` passes. Error code 0 is treated as "code already sent": it starts
        // the countdown and shows the success text without a puzzle.
        swipeCaptchaManager.resendSwipeCaptcha(phone, {
            view.showLoading()
            getSwipeCaptcha(phone)
        }, { errorCode, errorDesc ->
            when (errorCode) {
                // 改用图形验证码发送
                -9999 -> {
                    view.startCountdown()
                    initSendCaptcha(phone, null)
                }
                0 -> {
                    view.startCountdown()
                    view.showMessage(getString(R.string.get_vercode_success))
                }
                115 -> {
                    VoiceCodeActivity.start(this@VerificationCodePresenterImpl.context, phone, FORM_LOGIN)
                    view.finish()
                }
                105, 116 -> {
                    view.hideLoading()
                    view.enableSendCode()
                    showSendCodeLimitDialog(this@VerificationCodePresenterImpl.context)
                }
                else -> {
                    view.showMessage(errorDesc)
                    view.hideLoading()
                }
            }
        })
    }

    override fun login(verCode: String) {
        view.showLoading(getString(R.string.login_wait_info))
        coroutine.launch {
            // When the configured login action is null, empty or only blank (for example "  ",
            // which trims to ""), the request goes through UserAuthClient with the action
            // "user.account.login". Otherwise it goes through UserNetClient with the configured
            // action.
            val userConfig = UserModuleConfigInstance.getConfig()
            val userInner = userConfig?.verificationCodeLoginAction
            val apiResponse = if (TextUtils.isEmpty(userInner?.trim())) {
                val loginService = UserAuthClient.create(LoginService::class.java)
                val loginAction = LoginAction(phone, verCode, AppUtils.getAppInfo(context))
                loginAction.action = "user.account.login"
                loginService.login(loginAction).await()
            } else {
                val loginService = UserNetClient.create(LoginService::class.java)
                val loginAction = LoginAction(phone, verCode, AppUtils.getAppInfo(context))
                loginAction.action = userInner
                loginService.login(loginAction).await()
            }
            view.hideLoading()
            // Success goes to `handleLoginSuccess`. Only API-level failures reach
            // `handleLoginFail`; any other outcome just ends with the loading indicator hidden.
            if (apiResponse.isSuccess()) {
                handleLoginSuccess(apiResponse.data)
            } else if (apiResponse.isApiFailed()) {
                handleLoginFail(apiResponse.data, apiResponse.code, apiResponse.msg, verCode)
            }

        }
    }

    override fun onCodeInputFinished(code: String, encryptUid: String, helloMobile: String, aliMobile: String, fromType: Int) {
        // This branches on the `fromType` argument, not the `from` field. FORM_LOGIN,
        // FORM_AUTHENTICATION and any unknown value all fall through to `login`.
        when (fromType) {
            FORM_CONFIRM_PHONE_BIND_NEW_PHONE -> {
                changeBindMobileImpl.changeBindNewMobile(phone, code, true)
            }
            FORM_CONFIRM_PHONE_BIND_OLD_PHONE -> {
                changeBindMobileImpl.changeBindOldMobile(phone, code)
            }
            FORM_NEW_CONFIRM_PHONE_BIND_NEW_PHONE -> {
                newChangeBindMobileImpl.changeNewMobile(phone, helloMobile, aliMobile, code, encryptUid, true)
            }
            FORM_NEW_CONFIRM_PHONE_BIND_OLD_PHONE -> {
                newChangeBindMobileImpl.changeOldMobile(helloMobile, code, encryptUid, aliMobile)
            }
            else -> {
                login(code)
            }
        }
    }

    override fun sendVoiceCode() {
        view.showLoading()
        coroutine.launch {
            val voiceService = UserNetClient.create(LoginService::class.java)
            // The voice-code request always uses UserNetClient, whatever login action is
            // configured. On failure the server message is shown, and it is reported only for the
            // login flow.
            val result = voiceService.voiceCode(VoiceVerificationCodeAction(phone)).await()
            view.hideLoading()
            if (result.isSuccess()) {
                view.showMessage(getString(R.string.get_voice_vercode_success))
            } else if (result.isApiFailed()) {
                view.showMessage(result.msg)
                if (from == FORM_LOGIN) {
                    UserUtils.reportError(this@VerificationCodePresenterImpl.context, result.code, result.msg, 0, "语音验证码环节失败")
                }
            }
        }
    }

    override fun onCaptchaRefresh() {
        // Only refresh failures get handled, and they are reported only for the login flow; a
        // successful refresh needs no action here.
        captchaImpl.refresh(object : ICaptchaRefreshCallback {
            override fun onRefreshSuccess() {
            }


            override fun onRefreshError(errorCode: Int, msg: String) {
                if (from == FORM_LOGIN) {
                    UserUtils.reportError(this@VerificationCodePresenterImpl.context, errorCode, msg, 0, "图形验证码验证环节失败")
                }
            }
        })
    }

    override fun onCaptchaClose() {
        captchaImpl.close()
    }

    /**
     * Only `captchaImpl` and `changeBindMobileImpl` are released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        captchaImpl.onDestroy()
        changeBindMobileImpl.onDestroy()
    }

    /**
     * Reports a successful SMS login, stamps the login info with the phone that was actually
     * verified, and emits the registration events when the server flags a first login. It then
     * hands the result to `iLoginCheck` with type 1 to finish signing in.
     */
    internal fun handleLoginSuccess(loginInfo: LoginInfo) {
        onLoginResultExpose(null, null, "true", "短信验证码登录")
        loginInfo.mobile = phone
        if (loginInfo.isUserFirstLogin) {
            AttributionEventHelper.addAttributionEvent("market_register", loginInfo.guid?.let { mapOf("guid" to it) })
            UbtUtil.addPlatformCustomEvent("signup", null)
            UserUtils.trackRegister(context, EmptyUtils.nullToEmpty(loginInfo.guid), "__register")
        }
        iLoginCheck.handleLogin(1, loginInfo)
        // 登录成功
        UserUbtUtil.trackEvent("usr", PAGE_ID_VERIFICATION_CODE, MODULE_ID_VERIFICATION_CODE_SUCCESS)
    }

    /**
     * An empty message only clears the loading state. Otherwise a dialog is built whose button
     * also clears the code input. If an earlier notice is still visible, the new message is
     * dropped rather than stacked.
     */
    override fun onFailed(errCode: Int, msg: String?) {
        hideLoadingView()
        if (TextUtils.isEmpty(msg)) {
            return
        }

        val dialogBuilder = EasyBikeDialog.Builder(context)
            .setMessage(msg)
            .setPositiveButton(getString(R.string.fine)) { dialog, _ ->
                view.clearCodeInput()
                dialog.dismiss()
            }

        if (loginNoticeDialog?.isShowing == true) {
            return
        }

        loginNoticeDialog = dialogBuilder.create()
        loginNoticeDialog?.show()
    }

    internal fun handleLoginFail(loginInfo: LoginInfo?, errorCode: Int, tip: String?, verCode: String?) {
        // -10001 and 107 show a toast, and 107 also clears the typed code. 6005 and 99 return
        // before `trackFailEvent`: 6005 does its own failure tracking inside `verifyCodeLogin`,
        // and 99 ends silently. Every other code gets the dialog, the failure expose event and the
        // error report.
        when (errorCode) {
            -10001 -> {
                hideLoadingView()
                view.showMessage(getString(R.string.user_str_network_error))
            }
            ERROR_VERIFICATION_CODE -> {
                hideLoadingView()
                view.clearCodeInput()
                view.showMessage(if (TextUtils.isEmpty(tip)) getString(R.string.user_str_network_error) else tip)
            }
            // 需要二次身份验证
            6005 -> {
                verifyCodeLogin(loginInfo?.authUrl, loginInfo?.authToken, phone, verCode)
                return
            }
            99 -> {
                hideLoadingView()
                return
            }
            else -> {
                onFailed(errorCode, tip)
                onLoginResultExpose(errorCode.toString(), tip, "false", "短信验证码登录")
                UserUtils.reportError(context, errorCode, tip, 0, "短信验证码环节失败")
            }
        }
        trackFailEvent()
    }

    private fun trackFailEvent() {
        UserUbtUtil.trackEvent("usr", PAGE_ID_VERIFICATION_CODE, MODULE_ID_VERIFICATION_CODE_FAIL)
    }

    private fun onLoginResultExpose(errCode: String?, msg: String?, result: String, loginType: String) {
        // Sends a login-result expose event. The failure reason and code are attached only when
        // they are non-null, so the success path, which passes nulls, sends just the result,
        // system code, client id and login type.
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getContext())
        val exposeEvent = ExposeEvent("usr", "user_login", "usr_login_ok", "usr_login_ok", 1)
        errCode?.let {
            exposeEvent.putBusinessInfo("failureReasonCode", it)
        }
        msg?.let {
            exposeEvent.putBusinessInfo("failureReason", it)
        }
        exposeEvent.putBusinessInfo("loginResult", result)
        exposeEvent.putBusinessInfo("systemcode", "62")
        exposeEvent.putBusinessInfo("clientId", clientId)
        exposeEvent.putBusinessInfo("loginType", loginType)
        HiUBT.getInstance().track(exposeEvent)
    }

    private fun showSendCodeLimitDialog(mContext: Context) {
        // The dialog is built once and then reused. Its text comes from `mContext`, but the
        // builder uses the presenter's own context.
        if (sendCodeLimitDialog == null) {
            sendCodeLimitDialog = EasyBikeDialog.Builder(context)
                .setMessage(mContext.getString(R.string.swipe_captcha_limit_tips))
                .setPositiveButton(getString(R.string.confirm)) { dialog, _ ->
                    dialog.dismiss()
                }.create()
        }
        sendCodeLimitDialog?.apply {
            // This check stops repeated limit errors from stacking copies of the same dialog.
            if (!isShowing) {
                show()
            }
        }
    }

    /**
     * Shows the gateway slider for `phone`. A pass retries `login` with the same code. On failure,
     * 2000 replaces the error text with a generic request-error string and 2001 clears the typed
     * code; every failure is shown and tracked.
     */
    private fun showSwipeCaptchaByGateWay(verCode: String) {
        helloSwipeCaptcha.show(phone, object : OnSwipeCaptchaListener {
            override fun onSuccess() {
                login(verCode)
            }

            override fun onFail(code: Int, error: String?) {
                var result: String? = error
                if (code == 2000) {
                    result = getString(R.string.swipe_captcha_request_error)
                }
                if (code == 2001) {
                    view.clearCodeInput()
                }
                view.showMessage(result)
                trackFailEvent()
            }
        })
    }
}
