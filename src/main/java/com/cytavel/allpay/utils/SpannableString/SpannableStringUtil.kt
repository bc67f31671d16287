/*
 * Wraps a SpannableStringBuilder so styled text is built by chaining append and style calls, then
 * taken with create.
 */
package com.cytavel.allpay.utils.SpannableString

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

/** Builds styled text segment by segment: a colour or bold applies to the segment appended last. */
object SpannableStringUtil {
    @JvmStatic
    fun getBuilder(text: CharSequence): Builder = Builder().append(text)

    class Builder {
        private val builder = SpannableStringBuilder()
        // The start of the last appended segment; each style call covers the range from here to
        // the current end.
        private var start = 0

        fun append(text: CharSequence): Builder = apply {
            start = builder.length
            builder.append(text)
        }

        fun setForegroundColor(color: Int): Builder = span(ForegroundColorSpan(color))

        fun setBold(): Builder = span(StyleSpan(Typeface.BOLD))

        // EXCLUSIVE_EXCLUSIVE keeps later appends from taking the span. For example, append("¥")
        // then append("12").setBold() bolds only "12", from 1 to 3.
        private fun span(what: Any) = apply { builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

        // Returns the live builder, not a copy, so later calls still change it.
        fun create(): SpannableStringBuilder = builder
    }
}
