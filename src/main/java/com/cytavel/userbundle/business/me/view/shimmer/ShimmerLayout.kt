/*
 * Runs an endless alpha animation on the whole layout. Alpha goes 1 → 0.6 → 1 every 1.5 s.
 * Starting again while it runs does nothing. Stopping cancels the animation and resets alpha.
 * Detaching from the window stops it as well.
 */
package com.cytavel.userbundle.business.me.view.shimmer

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A layout whose content shimmers (fades gently in and out) while the animation runs. */
class ShimmerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private var animator: ValueAnimator? = null

    fun startShimmerAnimation() {
        // Guards against a second endless animator running beside the first.
        if (animator != null) return
        animator = ObjectAnimator.ofFloat(this, ALPHA, 1f, 0.6f, 1f).apply {
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun stopShimmerAnimation() {
        animator?.cancel()
        animator = null
        // cancel leaves alpha wherever it stopped, for example 0.7, so it is reset to fully
        // opaque.
        alpha = 1f
    }

    override fun onDetachedFromWindow() {
        // Stops the infinite animator so it does not keep running after the view leaves the
        // window.
        stopShimmerAnimation()
        super.onDetachedFromWindow()
    }
}
