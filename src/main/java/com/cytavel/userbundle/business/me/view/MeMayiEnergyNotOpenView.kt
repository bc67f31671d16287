/*
 * Prompt card for an energy feature that is not open yet. The first displayNotOpen call starts a
 * pulsing scale animation on the open button, sets a login-gated click on the target URL and
 * records an exposure. Later calls return early because animSet is already set. Detaching from the
 * window cancels the animation.
 */
package com.cytavel.userbundle.business.me.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.cytavel.majia.R
import com.cytavel.userbundle.business.login.requireLogin
import com.cytavel.userbundle.business.me.model.entity.MeMayiEnegyInfo
import com.cytavel.userbundle.ubt.trackPlatformExposeEvent
import kotlinx.android.synthetic.main.user_view_mayi_energy_not_open.view.*

class MeMayiEnergyNotOpenView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        const val ANIM_DURATION = 1000L
        /**
         * A repeatCount of 5 gives 6 runs in total, each taking ANIM_DURATION of 1000 ms, so the
         * pulse lasts about 6 s.
         */
        const val REPEAT_TIMES = 5
    }

    init {
        View.inflate(context, R.layout.user_view_mayi_energy_not_open, this)
        orientation = VERTICAL
        setBackgroundResource(R.drawable.user_mayi_energy_not_open_bg)
    }

    // Set once by startAnim and never cleared. It acts as the run-once guard in displayNotOpen and
    // as the handle for cancel.
    private var animSet: AnimatorSet? = null

    private fun startAnim() {
        // The keyframes 1 → 0.9 → 1 shrink the button by 10% and bring it back within one cycle.
        val scaleXAnim = ObjectAnimator.ofFloat(openMayiEnergyTv, "scaleX", 1f, 0.9f, 1f)
            .apply {
                duration = ANIM_DURATION
                repeatCount = REPEAT_TIMES
            }
        val scaleYAnim = ObjectAnimator.ofFloat(openMayiEnergyTv, "scaleY", 1f, 0.9f, 1f)
            .apply {
                duration = ANIM_DURATION
                repeatCount = REPEAT_TIMES
            }

        // Both animators play together, so the X and Y scale stay equal throughout.
        animSet = AnimatorSet()
            .apply {
                playTogether(scaleXAnim, scaleYAnim)
            }
            .apply { start() }
    }

    private fun trackExpose() {
        trackPlatformExposeEvent(
            "app_myAccount",
            "platform_ant_forest_open",
            "platform_ant_forest_open"
        )
    }

    fun displayNotOpen(energy: MeMayiEnegyInfo?) {
        // Because animSet is never reset, only the first call's energy is used for the click.
        // Calls after a detach also do not restart the pulse.
        if (animSet != null) {
            return
        }
        startAnim()
        setOnClickListener {
            // If energy or its targetUrl is null, the click does nothing.
            energy?.targetUrl?.let {
                context.requireLogin(displayNotOpenAction(this, it))
            }
        }
        trackExpose()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This stops the pulse if it is still running, while animSet stays non-null.
        animSet?.cancel()
    }
}
