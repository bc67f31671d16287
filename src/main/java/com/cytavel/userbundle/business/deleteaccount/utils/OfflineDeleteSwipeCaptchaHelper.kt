package com.cytavel.userbundle.business.deleteaccount.utils

import android.app.Activity
import android.graphics.Bitmap
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.userbundle.business.login.swipecaptcha.SwipeCaptchaManager

/** Loads a swipe captcha for [scene] (the mobile) the way sign-in does: background, piece, piece top. */
object OfflineDeleteSwipeCaptchaHelper {

    fun start(activity: Activity, coroutine: CoroutineSupport, scene: String?, source: Int,
              success: (Bitmap, Bitmap, Int) -> Unit, fail: (Int, String?) -> Unit) {
        SwipeCaptchaManager(activity, coroutine).getSwipeCaptcha(scene.orEmpty(), success, fail)
    }
}
