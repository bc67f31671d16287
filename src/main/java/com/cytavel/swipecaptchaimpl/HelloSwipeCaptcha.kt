package com.cytavel.swipecaptchaimpl

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.cytavel.swipecaptchaimpl.listener.OnSwipeCaptchaListener
import com.cytavel.swipecaptchaimpl.view.SwipeCaptchaDialogFragment

/**
 * The gateway's swipe captcha for [show]'s phone number, in its dialog; closing it fails with 2001.
 * Without a page to show it on the check fails with 2000 (request error).
 */
class HelloSwipeCaptcha(private val context: Context) {

    fun show(phone: String, listener: OnSwipeCaptchaListener) {
        val activity = context as? FragmentActivity
        if (activity == null || activity.isFinishing) {
            listener.onFail(2000, null)
            return
        }
        SwipeCaptchaDialogFragment().apply {
            setOnSwipeCaptchListener(listener)
            show(activity.supportFragmentManager)
        }
    }
}
