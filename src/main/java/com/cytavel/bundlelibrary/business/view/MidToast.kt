package com.cytavel.bundlelibrary.business.view

import android.content.Context
import android.view.Gravity
import android.widget.Toast

/** A toast in the middle of the screen. */
class MidToast private constructor(context: Context) : Toast(context) {

    companion object {
        /** Null when there is no context to show it in. */
        @JvmStatic
        fun makeText(context: Context?, text: CharSequence?, duration: Int): MidToast? {
            context ?: return null
            return MidToast(context.applicationContext).apply {
                view = Toast.makeText(context.applicationContext, text ?: "", duration).view
                setText(text ?: "")
                setDuration(duration)
                setGravity(Gravity.CENTER, 0, 0)
            }
        }
    }
}
