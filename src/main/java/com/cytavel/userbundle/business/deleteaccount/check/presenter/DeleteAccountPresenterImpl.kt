/*
 * Runs the account deletion flow for a logged-in user. It sends an SMS code, shows an image
 * captcha dialog when the server asks for one, and checks the account with the mobile number and
 * code. After the user confirms, it calls the delete endpoint and handles that call's failure
 * codes. The captcha callbacks and the send and verify entry points share the mutable fields
 * mobile, captchaView and dialog. The flow runs sendCaptcha, then verifyMobileCode, then
 * checkAccount, then a confirm dialog, then invokeDeleteAccountApi, which may call itself again
 * after identity verification succeeds.
 */
package com.cytavel.userbundle.business.deleteaccount.check.presenter

import android.app.Dialog
import android.content.Context
import android.text.TextUtils

import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommandImpl
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.account.identityverify.UserEntityVerifyInterceptor
import com.cytavel.userbundle.business.deleteaccount.DeleteAccountService
import com.cytavel.userbundle.business.deleteaccount.check.DeleteAccountActivity
import com.cytavel.userbundle.business.deleteaccount.check.model.api.DeleteAccountAction
import com.cytavel.userbundle.business.deleteaccount.check.model.api.DeleteAccountCheckAction
import com.cytavel.userbundle.business.deleteaccount.model.entity.DeleteAccountCheckData
import com.cytavel.userbundle.business.deleteaccount.success.DeleteAccountSuccessActivity
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.business.login.model.api.ImageCaptchaAction
import com.cytavel.userbundle.business.login.model.api.SendCodeAction
import com.cytavel.userbundle.business.login.model.entity.CaptchaInfo
import com.cytavel.userbundle.business.login.view.ImageCaptchaView
import com.cytavel.userbundle.net.UserAuthClient
import com.cytavel.userbundle.net.UserNetClient

import kotlinx.coroutines.launch

/**
 * voluntaryWaiver only changes which DeleteAccountAction constructor form is used. Delete failures
 * 3003 and 3116 restart DeleteAccountActivity with true, so the next presenter is built with it
 * set.
 */
class DeleteAccountPresenterImpl(context: Context, val view: DeleteAccountPresenter.View, private val voluntaryWaiver: Boolean) : AbstractMustLoginPresenter(context, view), DeleteAccountPresenter, ImageCaptchaView.OnCaptchaImageListener {

    /**
     * The captcha view currently bound to this presenter as its listener. It is nulled on close
     * and after a successful send, so later callbacks that use safe calls do nothing.
     */
    private var captchaView: ImageCaptchaView? = null
    /**
     * The last number given to sendCaptcha or verifyMobileCode. Captcha refresh and input
     * completion reuse it because those callbacks carry no number.
     */
    private var mobile: String? = null
    /**
     * This reference is kept after dismiss, so the code checks isShowing rather than null to
     * decide whether a captcha dialog is up.
     */
    private var dialog: Dialog? = null

    /**
     * Drops the view but keeps the dismissed dialog object. The next status 1 response therefore
     * builds both again.
     */
    override fun onCaptchaClose() {
        dialog?.dismiss()
        captchaView = null
    }

    /**
     * Resends the SMS request with the typed captcha text, so the response goes through
     * handleCaptchaInfo like the first send.
     */
    override fun onInputFinish(content: String?) {
        initSendCaptcha(mobile, content)
    }

    /**
     * A failed refresh only hides the loading indicator and leaves the old image on screen.
     */
    override fun onCaptchaRefresh() {
        view.showLoading()
        coroutine.launch {
            val result = UserAuthClient.getService(LoginService::class.java).getImageCaptcha(ImageCaptchaAction(mobile)).await()
            view.hideLoading()
            when {
                result.isSuccess -> {
                    // The view may have been closed while the request ran. The safe calls make
                    // this a no-op in that case.
                    captchaView?.onCaptchaClear()
                    captchaView?.onCaptchaImage(result.data.imageCaptcha)
                }
            }
        }
    }

    /**
     * The number is stored before sending because the captcha callbacks read it from the field
     * later.
     */
    override fun sendCaptcha(mobile: String?) {
        this.mobile = mobile
        initSendCaptcha(mobile, null)
    }

    override fun verifyMobileCode(mobile: String?, code: String) {
        this.mobile = mobile
        checkAccount(mobile, code)
    }

    private fun checkAccount(mobile: String?, code: String) {
        view.showLoading(getString(R.string.str_delete_account_ing))
        coroutine.launch {
            val result = UserNetClient.getService(DeleteAccountService::class.java)
                    .checkDeleteAccount(DeleteAccountCheckAction(mobile, code)).await()
            view.hideLoading()
            when {
                result.isSuccess -> {
                    // The confirm dialog needs a live context, so it is skipped once the presenter
                    // reports it is destroyed.
                    if (isDestroy) return@launch
                    EasyBikeDialog.Builder(context)
                            .setTitle(R.string.str_delete_account_confirm_title)
                            .setMessage(R.string.str_delete_account_confirm_content)
                            .setPositiveButton(R.string.str_delete_account_confirm) { dialog, which ->
                                dialog.dismiss()
                                // The delete request carries the verifyCode from the check
                                // response, not the SMS code the user typed. It is read only when
                                // the positive button is tapped.
                                val verifyCode = result.data.verifyCode
                                // The named voluntaryWaiver argument is passed only when the flag
                                // is true. Otherwise the two-argument form is used.
                                invokeDeleteAccountApi(if (voluntaryWaiver)
                                    DeleteAccountAction(mobile, verifyCode, voluntaryWaiver = voluntaryWaiver) else DeleteAccountAction(mobile, verifyCode))
                            }
                            .setNegativeButton(R.string.cancel) { dialog, which ->
                                dialog.dismiss()
                            }
                            .build()
                            .show()
                }
                result.isApiFailed -> {
                    if (isDestroy) return@launch
                    // Code 3005 gets a title-only notice dialog, and any other API failure goes to
                    // onFailed. Results that are neither success nor API failure only hide
                    // loading.
                    if (result.code != 3005) {
                        onFailed(result.code, result.msg)
                    } else {
                        EasyBikeDialog.Builder(context)
                                .setTitle(R.string.str_delete_account_fail_reason_4)
                                .setPositiveButton(R.string.str_know) { dialog, which ->
                                    dialog.dismiss()
                                }
                                .build()
                                .show()
                    }
                }
            }
        }
    }

    /**
     * imageCaptcha is null on the first send from sendCaptcha and holds the typed text when the
     * call comes from the captcha view.
     */
    private fun initSendCaptcha(mobile: String?, imageCaptcha: String?) {
        view.showLoading()
        coroutine.launch {
            val result = UserAuthClient.getService(LoginService::class.java)
                    .sendCode(SendCodeAction(mobile, imageCaptcha)).await()
            view.hideLoading()
            when {
                // A successful call does not mean the code was sent. handleCaptchaInfo decides
                // that from isOk.
                result.isSuccess -> handleCaptchaInfo(result.data)
                result.isApiFailed -> onFailed(result.code, result.msg)
            }
        }
    }

    /**
     * 验证码发送成功则关闭图形验证码弹窗，否则按图形验证码状态刷新或弹出图形验证码
     */
    private fun handleCaptchaInfo(info: CaptchaInfo) {
        if (info.isOk) {
            view.showMessage(getString(R.string.get_vercode_success))
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
                // The view is deactivated before its reference is dropped, and only when its
                // dialog was still showing.
                captchaView?.inActive()
            }
            // The reference is cleared even when no dialog was showing, so no stale view gets
            // later refresh callbacks.
            captchaView = null
            view.onSendCaptchaSuccess()
            return
        }
        // If isOk is false and imageStatus is neither 1 nor 2, nothing happens beyond the hidden
        // loading indicator.
        when (info.imageStatus) {
            2 -> {
                view.showMessage(getString(R.string.captcha_image_error))
                // Status 2 only redraws a view that already exists. Without one, just the error
                // message appears.
                if (captchaView != null) {
                    captchaView?.onCaptchaClear()
                    captchaView?.onCaptchaImage(info.imageCaptcha)
                }
            }
            // Status 1 refreshes the captcha view already on screen, or otherwise builds a fresh
            // one and makes it the current listener target.
            1 -> {
                if (dialog?.isShowing == true && captchaView != null) {
                    captchaView?.onCaptchaClear()
                    captchaView?.onCaptchaImage(info.imageCaptcha)
                    return
                }
                // The new view replaces any previous one as the listener target, so later refresh
                // and input callbacks reach this view.
                val imageView = ImageCaptchaView(context)
                captchaView = imageView
                imageView.setOnCaptchaImageListener(this)
                captchaView?.onCaptchaImage(info.imageCaptcha)
                // A dialog is built only when none is showing. It is built with
                // setCancelable(false).
                if (dialog?.isShowing != true) {
                    dialog = EasyBikeDialog.Builder(context)
                            .setContentView(captchaView)
                            .setCancelable(false)
                            .build()
                    // active() reads the captchaView field at show time, which is the view just
                    // created.
                    dialog?.setOnShowListener {
                        captchaView?.active()
                    }
                    dialog?.show()
                }
            }
        }
    }

    /**
     * 链接或令牌为空时提示注销失败，否则进入身份核验
     */
    private fun verifyVoiceCodeLogin(authUrl: String?, authToken: String?, mobile: String?, action: DeleteAccountAction) {
        // Both the link and the token must be non-null and non-empty. For example, a 6005 response
        // with null data passes two nulls and ends here.
        if (authUrl.isNullOrEmpty() || authToken.isNullOrEmpty()) {
            view.showMessage(getString(R.string.str_delete_account_fail))
        } else {
            // On success the same action is resent, so another 6005 answer leads through
            // verification again.
            UserEntityVerifyInterceptor.verify(context, authUrl, authToken, mobile, { invokeDeleteAccountApi(action) }) {
                view.showMessage(getString(R.string.user_string_account_verify_fail))
            }
        }
    }

    private fun invokeDeleteAccountApi(action: DeleteAccountAction) {
        view.showLoading(getString(R.string.str_delete_account_ing))
        coroutine.launch {
            val result = UserNetClient.getService(DeleteAccountService::class.java).deleteAccount(action).await()
            view.hideLoading()
            when {
                result.isSuccess -> {
                    // Logout runs before the success screen starts, using the same context.
                    LogoutCommandImpl(context, null).execute()
                    DeleteAccountSuccessActivity.start(context)
                }
                result.isApiFailed -> {
                    when (result.code) {
                        // Confirming restarts DeleteAccountActivity with true, and cancelling
                        // leaves the flow where it is.
                        3003, 3116 -> {
                            EasyBikeDialog.Builder(context)
                                    .setMessage(getString(R.string.str_delete_account_waive_welfare))
                                    .setPositiveButton(R.string.str_delete_account_confirm) { dialog, which ->
                                        dialog.dismiss()
                                        DeleteAccountActivity.start(context, true)
                                    }
                                    .setNegativeButton(R.string.cancel) { dialog, which ->
                                        dialog.dismiss()
                                    }
                                    .build()
                                    .show()
                        }

                        6005 -> {
                            // result.data may be null, in which case both values are null and
                            // verifyVoiceCodeLogin shows the failure message.
                            verifyVoiceCodeLogin(result.data?.authUrl,
                                    result.data?.authToken, action.mobile, action = action)
                        }
                        311101, 311102, 311103 -> {
                            // forEach keeps the last entry whose code equals the response code.
                            // With two entries coded 311102, the second one is shown.
                            var matched: DeleteAccountCheckData? = null
                            result.data?.interceptList?.run {
                                if (isNotEmpty()) {
                                    this.forEach {
                                        if (it.code == result.code) {
                                            matched = it
                                        }
                                    }
                                }
                            }
                            val item = matched
                            // The guide dialog needs a match with both msg and redirectUrl
                            // non-empty. Anything less falls back to onFailed.
                            if (item != null && !TextUtils.isEmpty(item.msg) && !TextUtils.isEmpty(item.redirectUrl)) {
                                EasyBikeDialog.Builder(context)
                                        .setMessage(item.msg)
                                        .setPositiveButton(R.string.str_delete_account_to_deal) { dialog, which ->
                                            dialog.dismiss()
                                            // The positive button opens the matched entry's
                                            // redirectUrl through WebStarter.
                                            WebStarter.from(context)
                                                    .setUrl(item.redirectUrl)
                                                    .start()
                                        }
                                        .setNegativeButton(R.string.str_delete_account_check_cancel) { dialog, which ->
                                            dialog.dismiss()
                                        }
                                        .build()
                                        .show()
                            } else {
                                onFailed(result.code, result.msg)
                            }
                        }
                        else -> {
                            // Every API failure code not listed above goes to onFailed with the
                            // server code and message.
                            onFailed(result.code, result.msg)
                        }
                    }
                }
            }
        }
    }

}
