/*
 * Draws a round pin, 16 dp wide, and can stack one info view above it in a vertical, horizontally
 * centred column. The pin bounces up and back on a repeating animation. startAnim,
 * startAnimForTime and closeAnim all work through the one animator field, and isAnimating reads
 * that same field.
 */
package com.cytavel.bundlelibrary.business.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/**
 * The map's centre target: an info view on top of a pin. While loading the pin bounces.
 */
class TargetCenterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Sizes below are in dp scaled by this density. At density 2 the pin is 32 px square and the
     * bounce reaches 16 px up.
     */
    private val density = resources.displayMetrics.density
    private var topInfoView: View? = null
    private val pin = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#0B82F1"))
        }
    }
    private var animator: ObjectAnimator? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(pin, LayoutParams((16 * density).toInt(), (16 * density).toInt()))
    }

    /** Puts the info view above the pin, replacing an earlier one. */
    fun initTopInfoView(view: View) {
        // The old info view is removed first, so only one sits above the pin. Index 0 keeps it
        // before the pin in the column.
        topInfoView?.let { removeView(it) }
        topInfoView = view
        addView(view, 0, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun startAnim() {
        // Cancelling any running animator first means a repeated call leaves only one bouncing the
        // pin.
        animator?.cancel()
        // The values run 0, then up by 8 dp, then back to 0, so each 600 ms cycle ends where it
        // started.
        animator = ObjectAnimator.ofFloat(pin, View.TRANSLATION_Y, 0f, -8 * density, 0f).apply {
            duration = 600
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    /** Bounces the pin for [time] ms. */
    fun startAnimForTime(time: Long) = startAnim().also { postDelayed({ closeAnim() }, time) }

    fun closeAnim() {
        animator?.cancel()
        animator = null
        // Cancelling stops the pin wherever the cycle had it, so its offset is reset to bring it
        // back to rest.
        pin.translationY = 0f
    }

    fun isAnimating(): Boolean = animator != null
}
