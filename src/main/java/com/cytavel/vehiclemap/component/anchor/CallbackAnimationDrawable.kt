package com.cytavel.vehiclemap.component.anchor

import android.graphics.drawable.AnimationDrawable

/**
 * Frame animation that calls its finish listener once the last frame has been shown for its
 * duration, instead of looping back to the first frame. Without a listener it runs as a plain
 * AnimationDrawable.
 */
class CallbackAnimationDrawable : AnimationDrawable() {

    private var onFinish: (() -> Unit)? = null

    private var frameIndex = 0

    fun setOnFinishListener(listener: () -> Unit) {
        onFinish = listener
    }

    override fun selectDrawable(index: Int): Boolean {
        frameIndex = index
        return super.selectDrawable(index)
    }

    override fun run() {
        val listener = onFinish
        if (listener != null && frameIndex == numberOfFrames - 1) {
            listener()
            return
        }
        super.run()
    }
}
