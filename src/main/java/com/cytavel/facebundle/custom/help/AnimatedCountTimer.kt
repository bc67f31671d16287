/*
 * A CountDownTimer that shows the remaining whole seconds in a text view, with a shrink animation
 * on each tick; when done it hides the view and then calls the listener.
 */
package com.cytavel.facebundle.custom.help

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

interface OnCountDownListener {
    fun onFinish()
}

/** Counts the filming seconds down in [textView] (each second pops in), then tells [listener]. */
class AnimatedCountTimer(
    private val textView: TextView,
    private val listener: OnCountDownListener,
    seconds: Int = 3
) : CountDownTimer(seconds * 1000L, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        textView.visibility = View.VISIBLE
        // Rounds up: with 3 seconds, a tick at 2990 ms shows 3 and a tick at 1200 ms shows 2
        // rather than 1.
        textView.text = ((millisUntilFinished + 999) / 1000).toString()
        textView.scaleX = 1.5f
        textView.scaleY = 1.5f
        textView.animate().scaleX(1f).scaleY(1f).setDuration(300L).start()
    }

    override fun onFinish() {
        textView.visibility = View.GONE
        listener.onFinish()
    }
}
