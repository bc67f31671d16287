/*
 * Drives a screen that rebinds an account to a new mobile number. It checks the typed number, asks
 * for an SMS code, shows an image-captcha dialog when the server asks for one, and runs a
 * 60-second resend countdown. readIntentExtras has to run first, because the rebind request is
 * built from the extras it stores. onPhoneSubmit and onInputFinish both go through sendCaptcha,
 * and handleCaptchaInfo sends its result to either the countdown or the captcha dialog, whose view
 * calls back into this class through the captcha listener methods. onConfirmClick sends the
 * rebind, passes success to loginCheck, and routes each failure code to tracking, a dialog or an
 * account check.
 */
package com.cytavel.userbundle.business.login.accountexception.loginchangemobile.presenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.networking.http.core.awaitWithCallback
import com.cytavel.router.HelloRouter
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.userbundle.business.account.cancel.AccountCancelActivity
import com.cytavel.userbundle.business.login.check.LoginCheckImpl
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.business.login.model.api.CaptchaAction
import com.cytavel.userbundle.business.login.model.api.ImageCaptchaAction
import com.cytavel.userbundle.business.login.model.api.RebindMobileAction
import com.cytavel.userbundle.business.login.model.entity.CaptchaInfo
import com.cytavel.userbundle.business.login.stackmanager.LoginStackManager
import com.cytavel.userbundle.business.login.view.ImageCaptchaView
import com.cytavel.userbundle.net.UserAuthClient
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.UserUtils
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

class LoginChangeMobilePresenterImpl(
    context: Context,
    private val view: LoginChangeMobilePresenter.View
) : AbstractPresenter(context, view), LoginChangeMobilePresenter,
    ImageCaptchaView.OnCaptchaImageListener {

    /**
     * Step number of the countdown; the view shows LIMIT minus this value, and 0 means no
     * countdown is running.
     */
    private var tickCount = 0

    /**
     * Single-thread scheduler that fires tickRunnable once a second while a countdown runs; null
     * when stopped.
     */
    private var scheduler: ScheduledExecutorService? = null
    private var captchaView: ImageCaptchaView? = null
    private var captchaDialog: EasyBikeDialog? = null
    /**
     * Set from the extras; when true, the finish callback in init also opens the home route after
     * the login stack is closed.
     */
    private var fromTokenInvalid = false

    private var changeType = 0

    /**
     * The number typed on this screen, kept so captcha retries and refreshes reuse it; userPhone
     * instead holds the old number passed in the extras.
     */
    private var mobile: String = ""

    private var userPhone: String = ""

    private var faceAuthOrderId = ""
    private var encryptUid = ""
    private var loginType = 1
    /**
     * Main-thread handler; tickRunnable runs on the scheduler thread and posts every view update
     * through it.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val LIMIT = 60
    /**
     * Built on first use, which happens at once because init registers the finish callback on it.
     */
    private val loginCheck by lazy {
        LoginCheckImpl(context, this)
    }
    private var verificationAuthToken: String = ""

    /**
     * Runs each second on the scheduler thread. With LIMIT 60, the start shows "59s". The last
     * update runs at tickCount 60, shows "0s" and raises the count to 61, so the next tick posts
     * stopCountdown instead.
     */
    private val tickRunnable = Runnable {
        if (tickCount <= LIMIT) {
            handler.post { updateCountdown() }
        } else {
            handler.post { stopCountdown() }
        }
    }

    override fun getTickCount(): Int {
        return tickCount
    }

    /**
     * Shows the remaining seconds, then advances the step; called directly by startCountdown and
     * through the handler by tickRunnable.
     */
    private fun updateCountdown() {
        view.showCountdown("${(LIMIT - tickCount)}s")
        tickCount++
    }

    fun getView(): LoginChangeMobilePresenter.View {
        return view
    }

    init {
        // Runs when loginCheck finishes after a successful rebind. Every screen in the login stack
        // is closed first, and only the token-invalid entry then goes to the home route.
        loginCheck.setFinishCallback {
            LoginStackManager.getInstance().finishAll()
            if (fromTokenInvalid) {
                HelloRouter.build(context, "/app/home").start()
            }
        }
    }

    /**
     * Starts at step 1, so the label shown at once reads "59s"; the first scheduled tick comes one
     * second later.
     */
    fun startCountdown() {
        tickCount = 1
        scheduler = Executors.newScheduledThreadPool(1)
        updateCountdown()
        scheduler?.scheduleAtFixedRate(tickRunnable, 1L, 1L, TimeUnit.SECONDS)
    }

    /**
     * tickCount and the code button are reset even when no scheduler exists, so validation and API
     * failures may call this while no countdown is running.
     */
    fun stopCountdown() {
        tickCount = 0
        view.resetCodeButton()
        if (scheduler != null) {
            scheduler!!.shutdownNow()
            scheduler = null
        }
    }

    override fun readIntentExtras(intent: Intent) {
        // With no extras, every field keeps its default, such as loginType 1 and changeType 0.
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            userPhone = bundle.getString("key_login_change_mobile_user_phone", "")
            loginType = bundle.getInt("key_login_change_mobile_login_type", 1)
            faceAuthOrderId =
                bundle.getString("key_login_change_mobile_face_auth_order_id", "")
            fromTokenInvalid = bundle.getBoolean("isFromTokenInValid", false)
            encryptUid = bundle.getString("key_login_change_mobile_encrypt_uid", "")
            verificationAuthToken =
                bundle.getString("key_login_change_mobile_verification_auth_token", "")
            changeType = bundle.getInt("key_login_change_mobile_change_type", 0)
        }
    }

    override fun onPhoneSubmit(phone: String?) {

        // Both checks stop any running countdown so the code button is usable again. A number must
        // be exactly 11 characters, so "1380013800", with 10, is rejected before any request.
        if (TextUtils.isEmpty(phone)) {
            view.showError(getString(R.string.change_mobile_new_hint))
            stopCountdown()
            return
        }
        if (phone!!.length != 11) {
            view.showError(getString(R.string.msg_phone_invalid))
            stopCountdown()
            return
        }

        mobile = phone

        val trackTitle = "usr_account_recovery_send_code"
        val pageId = "usr_account_recovery_rebind"
        HiUBT.getInstance().track(ClickButtonEvent("usr", pageId, trackTitle))
        view.showLoading()
        // No image text goes with the first request; the response decides whether a captcha dialog
        // is needed.
        sendCaptcha(phone, null)

    }

    private fun sendCaptcha(phone: String, content: String?) {
        // A successful call hands the payload to handleCaptchaInfo. An API failure hides loading,
        // shows the server message and resets the countdown.
        coroutine.launch {
            val loginService =
                UserAuthClient.create(LoginService::class.java)
            val captchaAction = CaptchaAction()
            captchaAction.capText = content
            captchaAction.mobile = phone
            captchaAction.scene =
                "2"
            val captchaInfo = loginService.getCaptcha(captchaAction)
                .awaitWithCallback(this@LoginChangeMobilePresenterImpl)
            if (captchaInfo.isSuccess) {
                view.hideLoading()
                handleCaptchaInfo(captchaInfo.data!!)
            }
            if (captchaInfo.isApiFailed) {
                hideLoadingView()
                view.showMessage(captchaInfo.msg)
                stopCountdown()
            }
        }
    }

    /**
     * Unlike onPhoneSubmit, these checks leave the countdown running, so the resend timer keeps
     * going after a rejected input.
     */
    override fun onConfirmClick(phone: String?, code: String?) {
        if (TextUtils.isEmpty(phone)) {
            view.showError(getString(R.string.change_mobile_new_hint))
            return
        }
        if (phone!!.length != 11) {
            view.showError(getString(R.string.msg_phone_invalid))
            return
        }
        if (TextUtils.isEmpty(code)) {
            view.showError(getString(R.string.change_mobile_code_text))
            return
        }
        this.view.showLoading()
        val trackTitle = "usr_account_recovery_check_rebind"
        val pageId = "usr_account_recovery_rebind"
        mobile = phone
        HiUBT.getInstance().track(ClickButtonEvent("usr", pageId, trackTitle))
        coroutine.launch {
            val loginService =
                UserNetClient.create(LoginService::class.java)
            val rebindMobileAction = RebindMobileAction()
            rebindMobileAction.faceOrderId = faceAuthOrderId
            rebindMobileAction.code = code
            rebindMobileAction.mobile = mobile
            rebindMobileAction.changeType = changeType
            rebindMobileAction.verificationAuthToken = verificationAuthToken

            // When the extras carried an encrypted uid, only that value identifies the account;
            // otherwise the old number from the extras does.
            if (encryptUid == "") {
                rebindMobileAction.oldMobile = userPhone
            } else {
                rebindMobileAction.encryptUid = encryptUid
            }

            rebindMobileAction.clientId = ClientIdUtils.getClientId(context)
            val response = loginService.rebindMobile(rebindMobileAction).await()
            if (response.isSuccess) {
                trackResult(true)
                view.hideLoading()
                val loginInfo = response.data
                // The returned login info carries the number typed here, replacing the value the
                // response set.
                loginInfo?.apply {
                    this.mobile = this@LoginChangeMobilePresenterImpl.mobile
                }
                trackRebindEvent("usr_account_recovery_rebind_result_success")
                // Hands the info to loginCheck, whose finish callback is the one registered in
                // init.
                loginCheck.onLoginSuccess(1, loginInfo)
            } else {
                view.hideLoading()
                // Each known code is tracked separately. 100 offers the account-cancel dialog, and
                // 7003 passes both uids and every rebind input to an account check. 107 records a
                // wrong code without showing anything here, and any other code goes to the base
                // presenter's onApiFailed.
                when (response.code) {
                    100 -> {
                        trackRebindEvent("usr_account_recovery_rebind_result_occupation")
                        trackResult(false)
                        showConfirmDialog(response.msg)
                    }
                    7003 -> {
                        trackRebindEvent("usr_account_recovery_rebind_result_need_check")
                        UserUtils.startAccountCheck(
                            context,
                            response.data?.currentUid,
                            response.data?.occupiedUid,
                            encryptUid,
                            phone,
                            code,
                            faceAuthOrderId,
                            "7",
                            changeType,verificationAuthToken
                        )
                    }
                    107 -> {
                        trackRebindEvent("usr_accoun_recovery_wrong_code")
                        trackResult(false)
                    }
                    else -> {
                        super.onApiFailed(response.code, response.msg)
                        trackResult(false)
                    }
                }

            }
        }

    }

    /**
     * Called when the captcha view is closed; dropping the view turns later refreshes and status-2
     * image updates into no-ops until a new view is built.
     */
    override fun onCaptchaClose() {
        if (captchaDialog != null && captchaDialog!!.isShowing) {
            captchaDialog!!.dismiss()
        }
        captchaView?.inActive()
        captchaView = null
    }

    override fun onCaptchaRefresh() {
        // Fetches a new image for the stored number and, on success, clears the typed text before
        // showing it; failures get no handling here.
        coroutine.launch {
            val loginService =
                UserNetClient.create(LoginService::class.java)
            val imageCaptchaAction = ImageCaptchaAction()
            imageCaptchaAction.mobile = mobile
            val imageCaptchaResponse =
                loginService.getImageCaptcha(imageCaptchaAction)
                    .awaitWithCallback(this@LoginChangeMobilePresenterImpl)
            if (imageCaptchaResponse.isSuccess) {
                view.hideLoading()
                captchaView?.run {
                    onCaptchaClear()
                    onCaptchaImage(imageCaptchaResponse.data.imageCaptcha)
                }
            }
        }
    }

    /**
     * The text typed in the captcha dialog is sent with the stored number as a new code request,
     * so the server checks both together.
     */
    override fun onInputFinish(content: String?) {
        sendCaptcha(mobile, content)
    }

    /**
     * An accepted request closes any captcha dialog and starts the countdown. imageStatus 2 shows
     * the captcha-error message and puts the new image in the open view. imageStatus 1 builds a
     * new captcha view and shows it in a dialog that cannot be cancelled. Any other status does
     * nothing.
     */
    private fun handleCaptchaInfo(captchaInfo: CaptchaInfo) {
        if (captchaInfo.isOk) {
            view.showMessage(getString(R.string.get_vercode_success))
            if (captchaDialog != null && captchaDialog!!.isShowing) {
                captchaDialog?.dismiss()
            }
            startCountdown()
        } else if (captchaInfo.imageStatus == 2) {
            view.showMessage(getString(R.string.captcha_image_error))
            captchaView?.run {
                onCaptchaClear()
                onCaptchaImage(captchaInfo.imageCaptcha)
            }
        } else if (captchaInfo.imageStatus == 1) {
            captchaView = ImageCaptchaView(context)
            captchaView?.setOnCaptchaImageListener(this)
            captchaView?.onCaptchaImage(captchaInfo.imageCaptcha)
            // A new dialog is built around the new view whenever none is on screen.
            if (captchaDialog == null || !captchaDialog!!.isShowing) {
                captchaDialog = EasyBikeDialog.Builder(context).setView(captchaView).setCancelable(false).build()
            }
            // The view is activated only once the dialog is on screen, and onCaptchaClose
            // deactivates it.
            captchaDialog?.setOnShowListener {
                captchaView?.active()
            }
            if (captchaDialog != null && !captchaDialog!!.isShowing) {
                captchaDialog?.show()
            }
        }
    }

    /**
     * Records an exposure event on the rebind page, using the result name as both its name and its
     * label.
     */
    private fun trackRebindEvent(result: String) {
        val pageId = "usr_account_recovery_rebind"
        HiUBT.getInstance().track(ExposeEvent("usr", pageId, result, result, 1))
    }

    /**
     * Reports the rebind outcome as a click event whose "result" entry is the first label for
     * success and the second for failure.
     */
    private fun trackResult(result: Boolean) {
        val resultString =
            if (result) "成功" else "失败"
        val map = HashMap<String, String>()
        map["result"] = resultString
        UbtUtil.addClickBtn(
            "user_loginchange",
            "user_accountretrieval_rebind",
            "usr",
            map
        )
    }

    /**
     * A null message shows nothing. The cancel button (id 1) has no listener, and the other button
     * (id 0) opens AccountCancelActivity. The dialog closes on back or on a touch outside it.
     */
    private fun showConfirmDialog(msg: String?) {
        msg?.let {
            HMUIDialogHelper.Builder04(context)
                .setMessage(msg).apply {
                    setButton(IDialogContentProvider.ButtonParams().apply {
                        text = getString(R.string.cancel)
                        id = 1
                    })
                    setButton(IDialogContentProvider.ButtonParams().apply {
                        text = getString(R.string.dialog_logout)
                        id = 0
                        onClickListener =
                            View.OnClickListener { _: View ->
                                val context = context
                                AccountCancelActivity.start(context)
                            }
                    })
                }.build().apply {
                    this?.setCanceledOnTouchOutside(true)
                    this?.setCancelable(true)
                    this?.show()
                }
        }
    }
}
