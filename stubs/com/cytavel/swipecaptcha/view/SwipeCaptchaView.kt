// Stand-in for the swipe captcha widget library (com.cytavel.swipecaptcha), not rebuilt: a background
// image, the piece at its top offset, and a slider; letting go reports how far the piece was moved.
package com.cytavel.swipecaptcha.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

class SwipeCaptchaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun interface OnCaptchaCallback {
        /** [offsetX] the piece's slide in px of the background, [durationMs] the time the slide took. */
        fun onCaptcha(offsetX: Int, durationMs: Long)
    }

    private val bgImage = ImageView(context)
    private val piece = ImageView(context)
    private val slider = SeekBar(context)
    private val error = TextView(context)
    private val refresh = TextView(context).apply { text = "↻" }
    private var callback: OnCaptchaCallback? = null
    private var startedAt = 0L

    init {
        orientation = VERTICAL
        addView(FrameLayout(context).apply {
            addView(bgImage)
            addView(piece)
        })
        addView(slider)
        addView(error)
        addView(refresh)
        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                piece.translationX = progress.toFloat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                startedAt = System.currentTimeMillis()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                callback?.onCaptcha(seekBar.progress, System.currentTimeMillis() - startedAt)
            }
        })
    }

    fun setBitmap(swipe: Bitmap, bg: Bitmap) {
        piece.setImageBitmap(swipe)
        bgImage.setImageBitmap(bg)
        slider.max = (bg.width - swipe.width).coerceAtLeast(0)
    }

    /** Places the piece at [offsetY] and the slider back at the start. */
    fun createCaptcha(offsetY: Int) {
        piece.translationY = offsetY.toFloat()
        slider.progress = 0
        error.text = ""
    }

    fun setOnCaptchaCallback(callback: OnCaptchaCallback?) {
        this.callback = callback
    }

    fun setOnRefreshClickListener(listener: OnClickListener?) {
        refresh.setOnClickListener(listener)
    }

    fun showErrorView(message: String?) {
        error.text = message
        slider.progress = 0
    }
}
