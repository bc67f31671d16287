package com.cytavel.swipecaptchaimpl

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.cytavel.majia.R
import com.cytavel.swipecaptcha.view.SwipeCaptchaView
import com.cytavel.swipecaptchaimpl.listener.OnSwipeCaptchaListener
import com.cytavel.swipecaptchaimpl.view.SwipeCaptchaDialogFragment
import com.cytavel.userbundle.business.login.swipecaptcha.SwipeCaptchaManager

/**
 * The gateway's swipe captcha for [show]'s phone number, in its dialog: loaded and checked as the sign-in's
 * SwipeCaptchaManager does; a wrong slide shows its error, closing it fails with 2001, other failures end it with
 * the gateway's code. Without a page to show it on, or without an answer, the check fails with 2000 (request error).
 */
class HelloSwipeCaptcha(private val context: Context) {

    fun show(phone: String, listener: OnSwipeCaptchaListener) {
        val activity = context as? FragmentActivity
        if (activity == null || activity.isFinishing) {
            listener.onFail(2000, null)
            return
        }
        val dialog = SwipeCaptchaDialogFragment().apply {
            setOnSwipeCaptchListener(listener)
            show(activity.supportFragmentManager)
        }
        val captchaView = dialog.view?.findViewById<SwipeCaptchaView>(R.id.swipeCaptchaView) ?: return listener.onFail(2000, null)
        val manager = SwipeCaptchaManager(activity)
        val fail = { code: Int, msg: String? ->
            dialog.dismissAllowingStateLoss()
            listener.onFail(if (code == 99) 2000 else code, msg)
        }
        val load = {
            manager.getSwipeCaptcha(phone, { bg, piece, offsetY ->
                captchaView.setBitmap(piece, bg)
                captchaView.createCaptcha(offsetY)
            }, fail)
        }
        captchaView.setOnRefreshClickListener { load() }
        captchaView.setOnCaptchaCallback { offsetX, _ ->
            manager.checkSwipeCaptcha(phone, offsetX, {
                dialog.dismissAllowingStateLoss()
                listener.onSuccess()
            }) { code, msg -> if (code == 107) captchaView.showErrorView(msg) else fail(code, msg) }
        }
        load()
    }
}
