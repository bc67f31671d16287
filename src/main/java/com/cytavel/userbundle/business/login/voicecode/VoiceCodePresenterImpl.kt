/*
 * Drives the voice-verification-code screen. It requests a voice code as soon as it is
 * constructed, then logs the user in or changes a bound mobile number with the code the view
 * submits. Each network call runs in the presenter's coroutine between view.showLoading and
 * view.hideLoading. Results split into success, handled by handleLoginInfo and the login check,
 * and API failure, handled by handleLoginError. Failure code 6005 starts an identity-verification
 * flow whose token is exchanged for login info, which is then fed back into the same two handlers.
 */
package com.cytavel.userbundle.business.login.voicecode

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils

import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.swipecaptchaimpl.HelloSwipeCaptcha
import com.cytavel.swipecaptchaimpl.listener.OnSwipeCaptchaListener
import com.cytavel.userbundle.business.account.identityverify.UserEntityVerifyInterceptor
import com.cytavel.userbundle.business.changemobile.bindmobile.ChangeBindMobileImpl
import com.cytavel.userbundle.business.changemobile.bindmobile.NewChangeBindMobileImpl
import com.cytavel.userbundle.business.login.check.ILoginCheck
import com.cytavel.userbundle.business.login.check.LoginCheckImpl
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.business.login.model.api.LoginAction
import com.cytavel.userbundle.business.login.model.api.VoiceVerificationCodeAction
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import com.cytavel.userbundle.net.UserAuthClient
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.UserModuleConfigInstance
import com.cytavel.userbundle.utils.UserUtils

import kotlinx.coroutines.launch

/**
 * description：语音验证码页面p实现类
 */
class VoiceCodePresenterImpl(context: Context,
                             val view: VoiceCodePresenter.View,
                             phone: String?,
                             from: Int = 0) : AbstractPresenter(context, view), VoiceCodePresenter {

    /**
     * submitByType compares its type argument with the first two values, and sendVoiceCode
     * compares from only with FROM_ENTITY_VERIFY.
     */
    companion object {
        const val FROM_CHANGE_MOBILE = 2//换绑老手机号
        const val FROM_CHANGE_MOBILE_NEW = 1//换绑新手机号
        const val FROM_ENTITY_VERIFY = 3//实人认证
        const val FROM_OTHER = 6//其他
    }

    private var phone = phone
    private var from = from
    /**
     * Holds the last error dialog so that onFailed does not open a second one while it is still
     * showing.
     */
    private var errorDialog: EasyBikeDialog? = null

    private val newChangeBindMobile by lazy { NewChangeBindMobileImpl(context, view) }

    /**
     * The login check is built only when a login result first arrives, and it closes the view
     * through the finish callback.
     */
    private val loginCheck: ILoginCheck by lazy { LoginCheckImpl(context, this).apply { setFinishCallback { view.finish() } } }

    private val changeBindMobile by lazy { ChangeBindMobileImpl(context, view) }

    private val swipeCaptcha by lazy { HelloSwipeCaptcha(context) }

    /**
     * The voice code is requested during construction, so the coroutine scope and view must
     * already be usable here.
     */
    init {
        sendVoiceCode()
    }

    //处理登录返回通用逻辑
    private fun handleLoginInfo(loginInfo: LoginInfo?) {
        // A null result does nothing. Otherwise the mobile is overwritten with the phone used for
        // the request, and on a first login the signup and registration events are reported before
        // checkLogin runs.
        loginInfo?.let {
            it.mobile = phone
            if (it.isUserFirstLogin) {
                UbtUtil.addPlatformCustomEvent("signup", null)
                UserUtils.reportRegister(context, EmptyUtils.nullToEmpty(it.guid), "__register")
            }
            loginCheck.checkLogin(1,it)
        }
    }

    //处理登录失败通用逻辑
    private fun handleLoginError(loginInfo: LoginInfo?, systemCode: Int, errorMsg: String?, verCode: String?) {
        // -10001 shows a network message and 99 is ignored. 6005 retries through identity
        // verification, using authUrl and authToken carried in the failure data. Every other code
        // opens the error dialog and is reported.
        when (systemCode) {
            -10001 -> {
                view.showMessage(getString(R.string.user_str_network_error))
            }
            99 -> {
                //不处理
            }
            6005 -> {
                verifyVoiceCodeLogin(loginInfo?.authUrl, loginInfo?.authToken, phone, verCode)
            }
            else -> {
                onFailed(systemCode, errorMsg)
                UserUtils.reportError(context, systemCode, errorMsg, 0, "短信验证码环节失败")
            }
        }
    }

    //实人认证
    private fun verifyVoiceCodeLogin(
            authUrl: String?,
            authToken: String?,
            mobile: String?,
            verCode: String?
    ) {
        // Both the URL and the token are required; if either is missing, the user only sees the
        // quick-login failure message.
        if (authUrl.isNullOrEmpty() || authToken.isNullOrEmpty()) {
            view.showMessage(getString(R.string.login_quick_login_fail))
            return
        }
        UserEntityVerifyInterceptor.verify(context, authUrl, authToken, mobile, {
            // verCode is carried through, so a second 6005 on the verified login would start
            // verification again.
            newEntityVerifyVoiceCodeLogin(it, verCode)
        }, {
            view.showMessage(getString(R.string.user_string_account_verify_fail))
        })
    }

    /**
     * 新实人认证 语音验证码登录
     */
    private fun newEntityVerifyVoiceCodeLogin(token: String?, verCode: String?) {
        view.showLoading()
        coroutine.launch {
            // A null token is sent as an empty string.
            val entityInfo = UserEntityVerifyInterceptor.verifyToken(token ?: "")
            view.hideLoading()
            // A result that is neither a success nor an API failure only hides the loading dialog.
            if (entityInfo.isSuccess) {
                handleLoginInfo(entityInfo.data)
            } else if (entityInfo.isApiFailed) {
                handleLoginError(entityInfo.data, entityInfo.code, entityInfo.msg, verCode)
            }
        }
    }

    private fun showSwipeCaptcha(verCode: String?) {
        swipeCaptcha.show(phone ?: "", object : OnSwipeCaptchaListener {
            override fun onFail(code: Int, msg: String?) {
                // Code 2000 swaps in a local request-error string, and code 2001 also resets the
                // view before the message is shown.
                val errorMsg = if (code == 2000) {
                    getString(R.string.swipe_captcha_request_error)
                } else {
                    msg
                }
                if (code == 2001) {
                    view.resetState()
                }
                view.showMessage(errorMsg)
            }

            override fun onSuccess() {
                // A passed swipe check retries login with the same code.
                login(verCode)
            }
        })
    }

    private fun getNoCaptchaUrl(): String? {
        val manager = ConfigCenterManager.requireInstance()
        // The default is returned when the config has no such key.
        return manager.getModuleAccessor("Platform").getString("user_no_captcha_url", "https://link.example/no-captcha")
    }

    override fun sendVoiceCode() {
        view.showLoading()
        coroutine.launch {
            val result = UserNetClient.createService(LoginService::class.java).sendVoiceVerificationCode(
                    VoiceVerificationCodeAction(phone)).await()
            view.hideLoading()
            if (result.isSuccess) {
                view.showMessage(getString(R.string.get_voice_vercode_success))
                view.onVoiceCodeSent()
            } else if (result.isApiFailed) {
                // The error is reported only on the entity-verification path, and the server
                // message is shown only when it is non-empty.
                if (from == FROM_ENTITY_VERIFY) {
                    UserUtils.reportError(context, result.code, result.msg, 0, "语音验证码环节失败")
                }
                if (!TextUtils.isEmpty(result.msg)) {
                    view.showMessage(result.msg)
                }
            }
        }
    }

    override fun login(verCode: String?) {
        view.showLoading(getString(R.string.login_wait_info))
        coroutine.launch {
            val action = UserModuleConfigInstance.getConfig()?.verificationCodeLoginAction
            // A missing or blank configured action sends the login through UserAuthClient with
            // "user.account.login". Any other action uses UserNetClient with that action; for
            // example, " " trims to empty and takes the default path.
            val result = if (TextUtils.isEmpty(action?.trim())) {
                UserAuthClient.createService(LoginService::class.java)
                        .login(LoginAction(phone, verCode, AppUtils.getDeviceId(getContext()))
                                .apply { setAction("user.account.login") })
                        .await()
            } else {
                UserNetClient.createService(LoginService::class.java)
                        .login(LoginAction(phone, verCode, AppUtils.getDeviceId(getContext()))
                                .apply { setAction(action) })
                        .await()
            }
            view.hideLoading()
            if (result.isSuccess) {
                handleLoginInfo(result.data)
            } else if (result.isApiFailed) {
                handleLoginError(result.data, result.code, result.msg, verCode)
            }
        }
    }

    override fun submitByType(verCode: String?, token: String?, extra: String?, type: Int) {
        // Type 1 changes to the new mobile with the flag set, type 2 verifies the old mobile, and
        // every other type, including 3 and 6, logs in.
        when (type) {
            FROM_CHANGE_MOBILE_NEW -> {
                changeBindMobile.changeBindNewMobile(phone, verCode,true)
            }
            FROM_CHANGE_MOBILE -> {
                changeBindMobile.changeBindOldMobile(phone, verCode)
            }
            else -> {
                login(verCode)
            }
        }
    }

    override fun openNoCaptchaPage() {
        val url = getNoCaptchaUrl()
        val builder = WebStarter.with(context)
        // A null config value falls back to the same default address.
        if (url == null ){
            builder.url("https://link.example/no-captcha").start()
        } else {
            builder.url(url).start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // changeBindMobile is lazy, so this call creates it even when no change-mobile action
        // happened.
        changeBindMobile.onDestroy()
    }

    override fun onFailed(errCode: Int, msg: String?) {
        // Loading is hidden even for an empty message, which then shows no dialog.
        hideLoadingView()
        if (TextUtils.isEmpty(msg)) {
            return
        }
        val builder = EasyBikeDialog.Builder(context).setMessage(msg).setPositiveButton(getString(R.string.fine)) { di: DialogInterface, _: Int ->
            view.resetState()
            di.dismiss()
        }
        // While an earlier error dialog is still showing, the new message is dropped.
        if (errorDialog?.isShowing == true) {
            return
        }
        errorDialog = builder.create()
        errorDialog?.show()
    }

}
