package com.cytavel.userbundle.business.login.swipecaptcha.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.cytavel.majia.R

/** The sign-in swipe captcha as a dialog; its SwipeCaptchaView (R.id.swipeCaptchaView) is set up by the host once started. */
class SwipeCaptchaDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.user_dialog_swipe_captcha, container, false)

    fun show(manager: FragmentManager) {
        show(manager, "userSwipeCaptchaDialog")
    }
}
