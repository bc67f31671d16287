package com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.view

import android.view.animation.Interpolator

/** The push pops in: it runs a little past its end and settles back (overshoot by [tension]). */
class PushPopInterpolator(private val tension: Float = 1.5f) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        val t = input - 1f
        return t * t * ((tension + 1f) * t + tension) + 1f
    }
}
