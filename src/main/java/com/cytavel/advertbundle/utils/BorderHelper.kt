package com.cytavel.advertbundle.utils

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** Rounds a view's corners (clipping its content) and casts its shadow through the view's outline. */
class BorderHelper(context: Context, private val view: View) {

    private var radius = 0f
    private var shadowAlpha = 1f

    init {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                outline.setRoundRect(0, 0, v.width, v.height, radius)
                outline.alpha = shadowAlpha
            }
        }
    }

    /** Corner radius in px. */
    fun setRadius(radius: Float) {
        this.radius = radius
        view.clipToOutline = radius > 0
        view.invalidateOutline()
    }

    /** How dark the shadow is, 0..1. */
    fun setShadowAlpha(alpha: Float) {
        shadowAlpha = alpha
        view.invalidateOutline()
    }

    /** Shadow depth in px. */
    fun setShadowElevation(elevation: Float) {
        view.elevation = elevation
    }
}
