/*
 * Joins two texts into one spanned string whose second part is a coloured link. Each setter stores
 * its part and rebuilds the whole text, and the link calls whichever listener is current when it
 * is tapped.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * One line of text in two parts: the first plain, the last a link that goes to its own listener.
 */
class HMUIPartClickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var first: CharSequence = ""
    private var last: CharSequence = ""
    private var lastListener: View.OnClickListener? = null

    init {
        // Without a link movement method the clickable span receives no taps.
        movementMethod = LinkMovementMethod.getInstance()
        // Stops a tapped link from flashing a highlight colour.
        highlightColor = Color.TRANSPARENT
    }

    fun setText(first: CharSequence, last: CharSequence) {
        this.first = first
        this.last = last
        render()
    }

    fun setLastTextOnClickListener(listener: View.OnClickListener?) {
        lastListener = listener
        render()
    }

    private fun render() {
        val text = SpannableStringBuilder(first).append(last)
        // The span runs from the end of first to the end of the text: first "Read " (5) and last
        // "terms" (5) give 5 to 10.
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                lastListener?.onClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = LINK_COLOR
                ds.isUnderlineText = false
            }
        }, first.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setText(text)
    }

    private companion object {
        val LINK_COLOR = Color.parseColor("#0B82F1")
    }
}
