/*
 * Builds a loading dialog from text, cancel and delay settings, where build() inflates the layout,
 * applies them and, for a positive delay, schedules an automatic dismiss.
 */
package com.cytavel.vehicle.ui.loading

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.cytavel.majia.R

class HMUILoading(context: Context, themeResId: Int = R.style.HMUI_Loading) : Dialog(context, themeResId) {

    class Builder(val context: Context) {
        var delay: Long = 0
        var word = "加载中"
        var cancelable = true
        private fun dismissLoading(loading: HMUILoading) {
            // Checking isShowing keeps the timer from dismissing a dialog that is already closed
            // or was never shown.
            if (loading.isShowing) {
                loading.dismiss()
            }
        }

        fun withDelay(delay: Long) = apply {
            this.delay = delay
        }

        fun withWord(word: String) = apply {
            this.word = word
        }

        fun withCancelable(cancelable: Boolean) = apply {
            this.cancelable = cancelable
        }

        fun build() = HMUILoading(context).apply {
            setContentView(R.layout.hmui_common_layout_loading)
            setCancelable(cancelable)
            findViewById<TextView>(R.id.tvWord).apply {
                text = word
                visibility = if (word.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            // The timer starts at build, not at show, and delay counts seconds: withDelay(3) posts
            // the dismiss 3 × 1000 = 3000 ms later on the building thread's Looper.
            if (delay > 0) {
                Handler().postDelayed({ dismissLoading(this) }, delay * 1000)
            }
        }
    }
}
