/*
 * Runs the phone-number login screen. Sending an SMS code first requires protocol agreement, then
 * a check of the number's length. The code is requested through the swipe-captcha manager, which
 * can fall back to the swipe captcha, the image captcha or the voice-code screen depending on the
 * result code. Each success path opens VerificationCodeActivity with source 3, records an SMS-send
 * event and finishes the view. Before each send it writes input-behaviour statistics and a start
 * time to shared preferences. The phone field is set only by checkPhone and is read later by
 * verifySwipeCaptcha and onSendCodeClick.
 */
package com.cytavel.userbundle.business.login.normallogin.presenter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.corebundle.utils.NetUtils
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.swipecaptchaimpl.HelloSwipeCaptcha
import com.cytavel.swipecaptchaimpl.listener.OnSwipeCaptchaListener
import com.cytavel.user.service.services.views.presenter.IImageCaptchaLoginViewPresenter
import com.cytavel.userbundle.business.captcha.CaptchaImpl
import com.cytavel.userbundle.business.captcha.ICaptchaCallback
import com.cytavel.userbundle.business.captcha.ICaptchaRefreshCallback
import com.cytavel.userbundle.business.changemobile.model.api.UserConfigApolloAction
import com.cytavel.userbundle.business.login.LoginActivity
import com.cytavel.userbundle.business.login.VerificationCodeActivity
import com.cytavel.userbundle.business.login.accountexception.identityverification.UserIdentityVerificationActivity
import com.cytavel.userbundle.business.login.accountexception.loginProblems.model.ProblemInfo
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.business.login.listener.ILoginCallback
import com.cytavel.userbundle.business.login.model.entity.LoginStrategy
import com.cytavel.userbundle.business.login.model.entity.UserLoginOperateTrackInfo
import com.cytavel.userbundle.business.login.swipecaptcha.SwipeCaptchaManager
import com.cytavel.userbundle.business.login.utils.ProtocolStatusDialogUtils
import com.cytavel.userbundle.business.login.view.ImageCaptchaLoginView
import com.cytavel.userbundle.business.login.voicecode.VoiceCodeActivity
import com.cytavel.userbundle.environment.UserH5Helper
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.UserUbtUtil
import com.cytavel.userbundle.utils.UserUtils
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Every UI change goes through the view passed in. Context serves as the Android context and is
 * cast to BaseActivity or LoginActivity where those are needed.
 */
class NormalLoginPresenterImpl(context: Context, var view: NormalLoginPresenter.View) :
    AbstractPresenter(context, view), IImageCaptchaLoginViewPresenter.OnCaptchaImageListener,
    NormalLoginPresenter {
    /**
     * Starts false and is flipped only by toggleProtocolCheck. Both the SMS flow
     * (verifyVerCodeProtocol) and the Ali flow (verifyAliProtocol) read it.
     */
    private var protocolChecked = false
    private var loginCallback: ILoginCallback? = null
    /**
     * Built on first use with this presenter as its image listener. onDestroy also touches it, so
     * it is created there if it was not already.
     */
    private val captchaImpl: CaptchaImpl by lazy {
        CaptchaImpl(
            context, this
        )
    }

    /**
     * These three flags and inputStartTime feed reportInputTrack. Only resetInputState clears
     * them.
     */
    private var hasInputMoreThanOnce = false    // 用户是否多次输入
    private var deleteKeyPressed = false     // 用户是否按过删除键
    private var inputStartTime = 0L          // 用户输入开始时间
    private var fromTokenInvalid = false // 是否是token过期进入的界面
    /**
     * Holds the last number that passed checkPhone, and is empty until then. verifySwipeCaptcha
     * and onSendCodeClick read this value rather than taking a parameter.
     */
    private var phone = ""
    private var verCodeProtocolDialog: EasyBikeDialog? = null
    /**
     * The agree callback is built only once with the dialog. Reading this field lets it use the
     * number from the latest tap instead of the one captured when the dialog was created.
     */
    private var pendingProtocolPhone = ""

    /**
     * Shares the presenter's coroutine scope, so its requests run in the same scope as the
     * presenter's own coroutines.
     */
    private val swipeCaptchaManager by lazy { SwipeCaptchaManager(context, coroutine) }
    private val helloSwipeCaptcha by lazy { HelloSwipeCaptcha(context) }

    /**
     * One instance is reused by every 105/116 branch. Each caller checks isShowing so the dialog
     * is never stacked.
     */
    private val sendCodeLimitDialog by lazy {
        EasyBikeDialog.Builder(context)
            .setMessage(getString(com.cytavel.majia.R.string.swipe_captcha_limit_tips))
            .setPositiveButton(getString(com.cytavel.majia.R.string.confirm)) { di, _ -> di.dismiss() }
            .build()
    }
    private var aliProtocolDialog: EasyBikeDialog? = null
    /**
     * Opens the image captcha for the number, optionally with captcha data. The callback decides
     * where the flow goes next. onInputFinish and onCaptchaRefresh feed the same captchaImpl.
     */
    private fun showImageCaptcha(phone: String, captchaData: String? = null) {
        captchaImpl.showCaptcha("1",
            phone,
            captchaData,
            3,
            object : ICaptchaCallback {
                override fun onSuccess(captchaView: ImageCaptchaLoginView?) {
                    // 关闭 失效
                    captchaView?.inactive()
                    // A passed image captcha means the code was sent, so the flow moves straight
                    // to code entry.
                    VerificationCodeActivity.startWithSource(context,
                        phone,
                        3)
                    trackSmsSend()
                    view.finish()
                }

                override fun onImageError() {
                    UserUtils.showErrorMessage(context,
                        "",
                        getString(com.cytavel.majia.R.string.captcha_image_error),
                        0,
                        "图形验证码验证环节失败")
                }

                override fun onFailed(code: Int, message: String?) {
                    // Code 115 routes to the voice-code screen, as it does in the SMS and
                    // swipe-check flows.
                    if (code == 115) {
                        VoiceCodeActivity.startWithSource(context,
                            phone,
                            3
                        )
                        view.finish()
                    } else {
                        UserUtils.showErrorMessage(context,
                            code,
                            message,
                            0,
                            "图形验证码验证环节失败")
                    }
                }

            })
    }

    /**
     * Only emptiness and length are checked here. For example, a 10-character input such as
     * "1380013800" gets the invalid-phone message and sends nothing.
     */
    private fun checkPhone(phone: String) {
        when {
            TextUtils.isEmpty(phone) -> {
                view.showError(getString(com.cytavel.majia.R.string.msg_phone_empty))
            }

            phone.length != 11 -> {
                view.showError(getString(com.cytavel.majia.R.string.msg_phone_invalid))
            }

            else -> {
                // Stored before the request so that a later swipe check and onSendCodeClick use
                // this number.
                this.phone = phone
                // Runs before the request, so the saved statistics describe the input up to this
                // send.
                reportInputTrack()
                requestSmsCaptcha(phone)
                reportSendCaptchaEvents(phone)
            }
        }
    }

    private fun requestSmsCaptcha(phone: String) {
        // Loading stays visible through the first callback. loadSwipeCaptcha hides it once the
        // images arrive or fail.
        view.showLoading()
        swipeCaptchaManager.sendSmsCode(phone,
            { loadSwipeCaptcha(phone) },
            { requestCode, message ->
                when (requestCode) {
                    // Code 99 only clears the loading state and shows no message.
                    99 -> {
                        view.hideLoading()
                    }
                    // Codes 105 and 116 close any swipe captcha and show the send-limit dialog
                    // instead.
                    105, 116 -> {
                        view.hideLoading()
                        view.dismissSwipeCaptcha()
                        if (!sendCodeLimitDialog.isShowing) {
                            sendCodeLimitDialog.show()
                        }
                    }

                    // Codes 0 and 6008 both lead to code entry. Code 0 shows the fixed success
                    // text, while 6008 shows the server's message.
                    0 -> {
                        view.hideLoading()
                        view.showMessage(getString(com.cytavel.majia.R.string.get_vercode_success))
                        VerificationCodeActivity.startWithSource(
                            context,
                            phone,
                            3
                        )
                        trackSmsSend()
                        view.finish()
                    }
                    6008 -> {
                        view.hideLoading()
                        view.showMessage(message)
                        VerificationCodeActivity.startWithSource(
                            context,
                            phone,
                            3
                        )
                        trackSmsSend()
                        view.finish()
                    }

                    // Unlike the other branches, this one shows no message before switching to the
                    // voice-code screen.
                    115 -> {
                        view.hideLoading()
                        VoiceCodeActivity.startWithSource(context,
                            phone,
                            3
                        )
                        view.finish()
                    }
                    -9999 -> {
                        view.hideLoading()
                        // Code -9999 falls back to the image captcha with no captcha data.
                        showImageCaptcha(phone)
                    }
                    else -> {
                        view.showMessage(message)
                        view.hideLoading()
                    }
                }
            })
    }

    /**
     * Fetches the swipe puzzle: a background image, a piece image and the piece's vertical offset.
     * The view shows it, and verifySwipeCaptcha later sends the user's answer. Failure codes are
     * handled the same way as in requestSmsCaptcha.
     */
    private fun loadSwipeCaptcha(phone: String) {
        swipeCaptchaManager.getSwipeCaptcha(phone,
            { backImg, topImg, topImgY ->
                view.hideLoading()
                view.showSwipeCaptcha(backImg, topImg, topImgY)
            },
            { requestCode, message ->
                when (requestCode) {
                    -9999 -> {
                        view.hideLoading()
                        showImageCaptcha(phone)
                    }
                    105,
                    116 -> {
                        view.hideLoading()
                        view.dismissSwipeCaptcha()
                        if (!sendCodeLimitDialog.isShowing) {
                            sendCodeLimitDialog.show()
                        }
                    }
                    else -> {
                        view.showMessage(message)
                        view.hideLoading()
                    }
                }
            })
    }

    /**
     * Each callback returns early once the activity is destroyed, so the view is never touched
     * after teardown. On success it reruns requestSmsCaptcha for the same number.
     */
    private fun startHelloSwipeCaptcha(phone: String) {
        helloSwipeCaptcha.show(phone, object : OnSwipeCaptchaListener {
            override fun onFail(code: Int, msg: String?) {
                if (UserUtils.isActivityDestroyed(context as BaseActivity)) {
                    return
                }
                // Code 2000 is replaced by a local request-error string. Any other failure shows
                // the given message, or an empty string when there is none.
                val message = if (code == 2000) {
                    getString(com.cytavel.majia.R.string.swipe_captcha_request_error)
                } else {
                    msg ?: ""
                }
                view.showMessage(message)
            }

            override fun onSuccess() {
                if (UserUtils.isActivityDestroyed(context as BaseActivity)) {
                    return
                }
                requestSmsCaptcha(phone)
            }
        })
    }

    /**
     * Example: an unchecked user taps send with "13800138000". The number is stored as pending and
     * the dialog opens. Tapping agree flips protocolChecked to true and runs checkPhone on the
     * pending number, so the send continues without a second tap.
     */
    private fun verifyVerCodeProtocol(phone: String) {
        if (!protocolChecked) {
            pendingProtocolPhone = phone
            // The dialog is built only once. Later taps reuse it and only update
            // pendingProtocolPhone.
            if (verCodeProtocolDialog == null && context != null) {
                val spannableStringBuilder =
                    ProtocolStatusDialogUtils.getVerificationCodeProtocolText(context)
                val contentView = ProtocolStatusDialogUtils.createContentView(
                    context, spannableStringBuilder
                )
                verCodeProtocolDialog =
                    ProtocolStatusDialogUtils.createProtocolDialog(context, contentView,
                        {
                            toggleProtocolCheck()
                            checkPhone(pendingProtocolPhone)
                            UserUbtUtil.trackClick("usr", TRACK_PAGE_USER_LOGIN, TRACK_PROTOCOL_AGREE_EVENT)
                        }, {
                            UserUbtUtil.trackClick("usr", TRACK_PAGE_USER_LOGIN, TRACK_PROTOCOL_DISAGREE_EVENT)
                        })
            }
            // When the dialog is null this comparison is false rather than true, so nothing shows.
            // The open-dialog event is tracked only when the dialog is actually shown.
            if (verCodeProtocolDialog?.isShowing == false) {
                verCodeProtocolDialog?.show()
                UserUbtUtil.trackEvent("usr", TRACK_PAGE_USER_LOGIN, TRACK_PROTOCOL_DIALOG, null)
            }
        } else {
            checkPhone(phone)
        }
    }

    /**
     * 上报发送验证码事件
     */
    private fun reportSendCaptchaEvents(phone: String) {
        // Location falls back to 0.0/0.0 when no current position is known, so both keys are
        // always present.
        val clickParams = HashMap<String, String>()
        clickParams["page"] = "1"
        UbtUtil.addPlatformCustomEvent("click_send_captcha", clickParams)

        val latLng = LocationManager.getInstance().getCurrentLatLng()
        var lat = 0.0
        var lng = 0.0
        latLng?.let {
            lat = it.latitude
            lng = it.longitude
        }
        val params = HashMap<String, String>()
        params["clientId"] = ClientIdUtils.getClientId(context)
        params["mobile"] = phone
        params["lat"] = lat.toString()
        params["lng"] = lng.toString()

        UbtUtil.addPlatformCustomEvent("click_mobile_code", params)

        // Saves the moment the login attempt began under its own preferences file and key.
        SPHandle.getInstance(context,
            "sp_user_login_action_begin_time_config")
            .putString("user_login_action_begin_time",
                UserUtils.formatDate(Date()))

        UbtUtil.addPlatformClickBtn("APP_登录页",
            "APP_登录_开始",
            null)
    }

    /**
     * Sends the swipe answer of the given type for the stored phone. Without a network it shows an
     * error and clears both the loading state and the captcha without calling the manager.
     */
    override fun verifySwipeCaptcha(type: Int) {
        if (NetUtils.isNetworkAvailable(context)) {
            swipeCaptchaManager.checkSwipeCaptcha(phone,
                type,
                {
                    view.showMessage(getString(com.cytavel.majia.R.string.get_vercode_success))
                    view.dismissSwipeCaptcha()
                    VerificationCodeActivity.startWithSource(
                        context,
                        phone,
                        3
                    )
                    trackSmsSend()
                    view.finish()
                },
                { requestCode, message ->
                    view.hideLoading()
                    // Loading is hidden before any branch runs, so each failure code leaves the
                    // view idle.
                    when (requestCode) {

                        6008 -> {
                            view.showMessage(message)
                            VerificationCodeActivity.startWithSource(
                                context,
                                phone,
                                3
                            )
                            trackSmsSend()
                            view.finish()
                        }

                        105,
                        116 -> {
                            view.dismissSwipeCaptcha()
                            if (!sendCodeLimitDialog.isShowing) {
                                sendCodeLimitDialog.show()
                            }
                        }

                        // Code 107 is the only failure that keeps the captcha open, reporting a
                        // failed result so the user can retry.
                        107 -> {
                            view.onSwipeCaptchaResult(false,
                                getString(com.cytavel.majia.R.string.swipe_captcha_check_error)
                            )
                        }

                        115 -> {
                            VoiceCodeActivity.startWithSource(context,
                                phone,
                                3
                            )
                            view.finish()
                        }
                        else -> {
                            // Any unlisted code shows the server message and closes the captcha.
                            view.showMessage(message)
                            view.dismissSwipeCaptcha()
                        }
                    }
                })
        } else {
            view.showMessage(getString(com.cytavel.majia.R.string.user_mine_request_error))
            view.hideLoading()
            view.dismissSwipeCaptcha()
        }
    }

    /**
     * Acts only when the context is a live LoginActivity. It sets loginEnabled to false and does
     * not finish the activity.
     */
    private fun closeLoginPage() {
        if (context is LoginActivity) {
            val activity = context as LoginActivity
            if (!activity.isDestroyed && !activity.isFinishing) {
                activity.loginEnabled = false
            }
        }
    }

    override fun attachLoginCallback(context: Context?) {
        // The cast requires the passed context to implement ILoginCallback. Until this runs
        // loginCallback is null, so the ?. calls below do nothing.
        loginCallback = context as ILoginCallback
    }

    /**
     * Clears the input statistics and the phone field before asking the callback for the NORMAL
     * strategy.
     */
    override fun returnToNormalLogin() {
        resetInputState()
        loginCallback?.switchLoginStrategy(LoginStrategy.NORMAL)
    }

    override fun toggleProtocolCheck() {
        // The icon is chosen from the value before the flip. For example, when unchecked the check
        // icon is shown and protocolChecked then becomes true.
        view.setProtocolCheckIcon(if (protocolChecked) {
            com.cytavel.majia.R.drawable.user_icon_protocol_uncheck_new
        } else {
            com.cytavel.majia.R.drawable.user_icon_protocol_check_new
        })
        protocolChecked = !protocolChecked
    }

    override fun onSwitchLoginStrategy() {
        loginCallback?.switchLoginStrategy(LoginStrategy.NORMAL)
    }

    override fun onAccountRetrieveClick() {
        UbtUtil.addClickBtn(TRACK_PAGE_USER_LOGIN, "user_accountretrieval", "usr")
        // Passes verification type 2 and login type 1, plus the token-invalid flag read earlier by
        // restoreState.
        UserIdentityVerificationActivity.start(context, Bundle().apply {
            putInt("key_identity_verification_type", 2)
            putInt("key_identity_verification_login_type", 1)
            putBoolean("isFromTokenInValid", fromTokenInvalid)
        })
    }

    override fun onAliLoginClick() {
        verifyAliProtocol()
    }

    /**
     * Skips the SMS send request and goes straight to loading a swipe puzzle for the stored phone.
     * That phone is empty if checkPhone has never passed.
     */
    override fun onSendCodeClick() {
        view.showLoading("")
        loadSwipeCaptcha(phone)
    }

    override fun onLoginProblemsClick() {
        UbtUtil.addClickBtn("user_loginchange", "usr_login_problem", "usr")
        HiUBT.getInstance().track(ClickButtonEvent("usr",
            TRACK_PAGE_USER_LOGIN,
            "usr_problem"))
        view.showLoading()
        // Loads the list under config key "login.encounter.problems". A non-success response or
        // missing data goes to onFailed with the server code and message, or "获取数据失败" when the
        // message is null. Any thrown exception goes to onFailed with -1 and the network-error
        // string.
        coroutine.launch {
            val action = UserConfigApolloAction()
            action.configKey = "login.encounter.problems"
            try {
                val response = UserNetClient.create(LoginService::class.java)
                    .getUserConfig(action).await()
                view.hideLoading()
                if (response.isSuccess && response.getData() != null) {
                    // A failure while converting the data is only printed, and the view receives
                    // no list.
                    try {
                        val data: List<ProblemInfo> = response.getData() ?: listOf()
                        view.showLoginProblems(data.toMutableList())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    onFailed(
                        response.getCode(),
                        response.msg ?: "获取数据失败"
                    )
                }
            } catch (e: Exception) {
                onFailed(
                    -1,
                    context.resources.getString(com.cytavel.majia.R.string.network_error)
                )
            }
        }
    }

    /**
     * An empty or null argument opens the default H5 page. Otherwise the string itself is used as
     * the URL. The ?.start() call applies to whichever builder the if-expression yields.
     */
    override fun openProtocolPage(userProtocolType: String?) {
        if (TextUtils.isEmpty(userProtocolType)) {
            WebStarter.from(context)
                .setUrl(UserH5Helper.getH5Url("layer?showBtn=false"))
        } else {
            WebStarter.from(context)
                .setUrl(userProtocolType)
        }?.start()
    }


    override fun onEmptyAction() {
        // 空实现，不做任何操作
    }

    /**
     * Follows the same gate as the SMS flow, but with no pending value and no agree/disagree
     * tracking. Agreeing flips the check and goes on to closeLoginPage.
     */
    private fun verifyAliProtocol() {
        if (!protocolChecked) {
            if (aliProtocolDialog == null && context != null) {
                val spannableStringBuilder =
                    ProtocolStatusDialogUtils.getAliLoginProtocolText(context)
                val contentView = ProtocolStatusDialogUtils.createContentView(
                    context,
                    spannableStringBuilder
                )
                aliProtocolDialog = ProtocolStatusDialogUtils.createProtocolDialog(
                    context,
                    contentView,
                    {
                        toggleProtocolCheck()
                        closeLoginPage()
                    }
                )
            }
            // Shows the dialog only when it exists and is hidden, so repeated taps don't stack it.
            if (aliProtocolDialog?.isShowing == false) {
                aliProtocolDialog?.show()
            }
        } else {
            closeLoginPage()
        }
    }


    private fun trackSmsSend() {
        UserUbtUtil.trackEvent("usr", TRACK_PAGE_USER_LOGIN, TRACK_SMS_SEND_EVENT)
    }

    override fun onCancel() {
        loginCallback?.cancelLogin()
    }

    /**
     * 输入行为统计存入 SP
     */
    private fun reportInputTrack() {
        // inputTime is in whole seconds by integer division. For example, 12,400 ms after the
        // first focus gives 12.
        val info = UserLoginOperateTrackInfo()
        info.setInputType(if (hasInputMoreThanOnce) 2 else 1)  // 1: 一次输完, 2: 多次输入
        info.setInputTime((System.currentTimeMillis() - inputStartTime) / 1000)
        info.setInputBack(if (deleteKeyPressed) 1 else 2) // 1: 有退格, 2: 无退格
        SPHandle.getInstance(context, "sp_user_login")
            .putString("user_login_operate_track_info", JsonUtils.toJson(info))
    }

    override fun onKeyEvent(event: KeyEvent?) {
        // Any DEL event other than ACTION_UP (that is, the press) sets the flag once. The flag
        // stays set until resetInputState.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.action != KeyEvent.ACTION_UP && !deleteKeyPressed) {
                deleteKeyPressed = true
            }
        }
    }

    override fun onInputChanged(length: Int) {
        // 检查输入行为
        if (length > 1 && !hasInputMoreThanOnce) {
            hasInputMoreThanOnce = true
        }
    }

    override fun onInputFocusChanged(hasFocus: Boolean) {
        // Only the first focus after a reset records the start time. Later focus changes keep the
        // original time.
        if (hasFocus && inputStartTime == 0L) {
            inputStartTime = System.currentTimeMillis()
        }
    }

    override fun onGetVerificationCode(phone: String) {
        verifyVerCodeProtocol(phone)
    }

    /**
     * Clears the text shown in the view but leaves the stored phone field unchanged.
     */
    override fun resetInputState() {
        inputStartTime = 0L
        hasInputMoreThanOnce = false
        deleteKeyPressed = false
        view.setPhoneNumber("")
    }

    override fun restoreState(bundle: Bundle) {
        // Read here so that onAccountRetrieveClick can pass it on. It defaults to false when the
        // key is missing.
        fromTokenInvalid = bundle.getBoolean("isFromTokenInValid", false)
    }

    /************************************图形验证码相关　begin*****************************************/
    override fun onCaptchaClose() {
        captchaImpl.close()
    }

    override fun onCaptchaRefresh() {
        // A successful refresh needs no action. A failure is shown through the same error helper
        // as a failed image verification.
        captchaImpl.refresh(object : ICaptchaRefreshCallback {
            override fun onSuccess() {}
            override fun onFailed(code: Int, message: String) {
                UserUtils.showErrorMessage(context,
                    code,
                    message,
                    0,
                    "图形验证码验证环节失败")

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The captcha is cleaned up after the base presenter's own teardown.
        captchaImpl.onDestroy()
    }

    override fun onInputFinish(captchaData: String) {
        // The typed captcha is checked by captchaImpl. Its outcome arrives through the
        // ICaptchaCallback that showImageCaptcha passed in.
        captchaImpl.verify(captchaData)
    }

    /************************************图形验证码相关　end*****************************************/
    companion object {
        /**
         * Page and event keys used with UserUbtUtil and UbtUtil for this screen's tracking.
         */
        const val TRACK_PAGE_USER_LOGIN = "user_login"
        const val TRACK_SMS_SEND_EVENT = "user_sms_send"
        const val TRACK_PROTOCOL_AGREE_EVENT = "user_protocol_dialog_agree"
        const val TRACK_PROTOCOL_DISAGREE_EVENT = "user_protocol_dialog_disagree"
        const val TRACK_PROTOCOL_DIALOG = "user_protocol_dialog"
    }
}
