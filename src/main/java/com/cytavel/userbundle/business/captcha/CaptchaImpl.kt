/*
 * Drives the image captcha that guards sending an SMS code. showCaptcha stores type, phone and the
 * caller's callback, which later refresh and verify calls read, so it must run first. It then
 * shows a passed-in image or fetches one. The dialog view is created on the first show and reused
 * until dismiss clears it. Requests run in this object's own coroutine scope, and onDestroy
 * cancels that scope and closes the dialog.
 */
package com.cytavel.userbundle.business.captcha

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.networking.http.core.await
import com.cytavel.user.service.services.views.presenter.IImageCaptchaLoginViewPresenter
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.business.login.model.api.CaptchaAction
import com.cytavel.userbundle.business.login.model.api.ImageCaptchaAction
import com.cytavel.userbundle.business.login.view.ImageCaptchaLoginView
import com.cytavel.userbundle.net.UserAuthClient
import kotlinx.coroutines.launch

/**
 * Sending an SMS code behind the image captcha: shows the captcha (the given image, else a new one
 * from the server), and sends the code with the typed answer. The view's close/refresh/typed events go
 * to [listener], which hands them back here ([close], [refresh], [verify]).
 */
class CaptchaImpl(
    private val context: Context,
    private val listener: IImageCaptchaLoginViewPresenter.OnCaptchaImageListener
) {
    /**
     * Owns every launch here. onDestroy cancels it, so a refresh or verify that is still waiting
     * is cancelled.
     */
    private val coroutine = CoroutineSupport()
    private var captchaView: ImageCaptchaLoginView? = null
    private var callback: ICaptchaCallback? = null
    /**
     * type and phone are kept from showCaptcha and sent with every later refresh and verify
     * request. phone is null until showCaptcha runs.
     */
    private var type: String? = null
    private var phone: String? = null

    /** [captchaData] a Base64 captcha image the server already gave, or null to ask for one. */
    fun showCaptcha(type: String, phone: String, captchaData: String?, scene: Int, callback: ICaptchaCallback) {
        this.type = type
        this.phone = phone
        this.callback = callback
        // A missing, empty or undecodable image falls through to a server fetch.
        val image = decode(captchaData)
        if (image != null) {
            show(image)
        } else {
            refresh(object : ICaptchaRefreshCallback {
                // A failed first fetch tells the caller both onImageError and onCaptchaError, and
                // no dialog is shown.
                override fun onFailed(code: Int, message: String) {
                    callback.onImageError()
                    callback.onCaptchaError(code, message)
                }
            })
        }
    }

    fun requestCaptcha(type: String, phone: String, captchaData: String?, scene: Int, callback: ICaptchaCallback) =
        showCaptcha(type, phone, captchaData, scene, callback)

    private fun show(image: Bitmap) {
        // Reuses the existing dialog when there is one, so a refresh replaces the image instead of
        // opening a second dialog.
        val view = captchaView ?: ImageCaptchaLoginView(context, listener).also { captchaView = it }
        view.setImage(image)
        if (!view.isShowing) view.show()
        // onCaptchaShown fires on every show, including after each refresh.
        callback?.onCaptchaShown(view)
    }

    /** A new captcha image from the server, shown in place of the old one. */
    fun refresh(refreshCallback: ICaptchaRefreshCallback) {
        coroutine.launch {
            val response = UserAuthClient.create(LoginService::class.java).getImageCaptcha(ImageCaptchaAction(phone)).await()
            val image = decode(response.data?.imageCaptcha)
            // Success needs both a successful response and an image that decodes. A successful
            // answer with a bad image counts as a failure.
            if (response.isSuccess && image != null) {
                show(image)
                // Both naming pairs are called, so a caller may override either one.
                refreshCallback.onSuccess()
                refreshCallback.onRefreshSuccess()
            } else {
                // A missing server message is passed as an empty string.
                refreshCallback.onFailed(response.code, response.msg ?: "")
                refreshCallback.onRefreshError(response.code, response.msg ?: "")
            }
        }
    }

    /** Sends the code with the typed answer. */
    fun verify(captchaText: String) {
        coroutine.launch {
            val response = UserAuthClient.create(LoginService::class.java).getCaptcha(CaptchaAction(captchaText, phone, type)).await()
            // If showCaptcha never ran there is no stored callback, and the answer is dropped.
            val cb = callback ?: return@launch
            if (response.isSuccess && response.data?.isOk == true) {
                // The view is read before dismiss nulls it, so onSuccess still gets the dialog
                // that was open.
                val view = captchaView
                dismiss()
                cb.onSuccess(view)
            } else if (response.isSuccess) {
                // Wrong answer: the typed text is cleared, and any new image that came with the
                // answer replaces the old one. The dialog stays open.
                captchaView?.clear()
                decode(response.data?.imageCaptcha)?.let { show(it) }
                cb.onFailed(response.code, response.msg)
                cb.onCaptchaError(response.code, response.msg ?: "")
            } else {
                // A failed request clears the input but keeps the current image.
                captchaView?.clear()
                cb.onFailed(response.code, response.msg)
                cb.onCaptchaError(response.code, response.msg ?: "")
            }
        }
    }

    fun inputCaptcha(captchaText: String) = verify(captchaText)

    /** The user closed the captcha. */
    fun close() {
        dismiss()
        // onCaptchaCancel fires even when no dialog was open.
        callback?.onCaptchaCancel()
    }

    fun onDestroy() {
        dismiss()
        coroutine.cancel()
    }

    private fun dismiss() {
        // Only a showing dialog is dismissed, but the field is cleared either way, so the next
        // show builds a new view.
        captchaView?.let { if (it.isShowing) it.dismiss() }
        captchaView = null
    }

    private fun decode(base64: String?): Bitmap? {
        if (base64.isNullOrEmpty()) return null
        // Base64.decode throws IllegalArgumentException on malformed input, which becomes null
        // here. decodeByteArray returns null for bytes that are not an image.
        return try {
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
