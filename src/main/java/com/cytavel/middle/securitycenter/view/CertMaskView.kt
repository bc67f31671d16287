/*
 * Draws one of three overlays on the plate-video camera view. The screen picks one through
 * showDefault, showPreview or showPlaying, and each choice redraws the view.
 */
package com.cytavel.middle.securitycenter.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The veil over the plate-video camera: dark before the camera runs, a frame for the plate while filming, none on playback. */
class CertMaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var state = STATE_DEFAULT
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 4f
    }

    fun showDefault() = setState(STATE_DEFAULT)
    fun showPreview() = setState(STATE_PREVIEW)
    fun showPlaying() = setState(STATE_PLAYING)

    private fun setState(newState: Int) {
        state = newState
        // Triggers onDraw with the new state.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (state) {
            // Alpha 153 of 255 is 60% opaque black.
            STATE_DEFAULT -> canvas.drawColor(Color.argb(153, 0, 0, 0))
            // The frame spans 10–90% of the width and 30–70% of the height. On a 1000×2000 view it
            // runs from (100, 600) to (900, 1400).
            STATE_PREVIEW -> canvas.drawRect(width * 0.1f, height * 0.3f, width * 0.9f, height * 0.7f, framePaint)
        }
    }

    /**
     * STATE_PLAYING has no branch in onDraw, so nothing covers the playback.
     */
    companion object {
        private const val STATE_DEFAULT = 0
        private const val STATE_PREVIEW = 1
        private const val STATE_PLAYING = 2
    }
}
