package com.cytavel.userbundle.business.mev2.presenter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import com.airbnb.lottie.LottieAnimationView
import com.cytavel.publicbundle.sp.SPHandle

/**
 * The profile card's medal state: the medal text last shown and whether a red dot is pending
 * (set when a new text played its animation, cleared when the medals are opened or on logout).
 */
class MyInfoPresenter(context: Context?) {
    private val sp = context?.let { SPHandle.getInstance(it, SP_NAME) }

    fun isMedalTextChanged(text: String?): Boolean = (text ?: "") != sp?.getString(KEY_MEDAL_TEXT, null)

    fun saveMedalText(text: String?) {
        sp?.putString(KEY_MEDAL_TEXT, text ?: "")
    }

    fun needShowRedDot(): Boolean = sp?.getBoolean(KEY_RED_DOT, false) ?: false

    fun clearRedDot() {
        sp?.putBoolean(KEY_RED_DOT, false)
    }

    /** Plays [json] once; when it ends (or there is none) the red dot is pending and [onEnd] runs. */
    fun playLottie(view: LottieAnimationView, json: String?, onEnd: () -> Unit) {
        val finish = {
            sp?.putBoolean(KEY_RED_DOT, true)
            onEnd()
        }
        if (json.isNullOrEmpty()) {
            finish()
            return
        }
        view.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.removeAnimatorListener(this)
                finish()
            }
        })
        view.setAnimationFromJson(json, json.hashCode().toString())
        view.playAnimation()
    }

    fun onLogout() {
        sp?.putString(KEY_MEDAL_TEXT, "")
        clearRedDot()
    }

    private companion object {
        const val SP_NAME = "user_me_v2_profile"
        const val KEY_MEDAL_TEXT = "medal_text"
        const val KEY_RED_DOT = "medal_red_dot"
    }
}
