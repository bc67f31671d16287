/*
 * Wraps a SpannableStringBuilder in a chained builder that remembers where the latest piece
 * begins. Each style call spans from there to the current end, and create hands back that same
 * builder, not a copy.
 */
package com.cytavel.bundlelibrary.util.spannablestring

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

/**
 * Builds styled text piece by piece: each style call applies to the piece last appended (the
 * first piece being the one getBuilder starts with).
 */
object SpannableStringUtil {

    @JvmStatic
    fun getBuilder(text: CharSequence): Builder = Builder(text)

    class Builder(text: CharSequence) {
        private val builder = SpannableStringBuilder()
        private var start = 0

        init {
            builder.append(text)
        }

        fun append(text: CharSequence): Builder {
            start = builder.length
            builder.append(text)
            return this
        }

        fun setForegroundColor(color: Int): Builder = span(ForegroundColorSpan(color))

        fun setClickSpan(span: ClickableSpan): Builder = span(span)

        fun setBold(): Builder = span(StyleSpan(Typeface.BOLD))

        fun create(): SpannableStringBuilder = builder

        private fun span(what: Any): Builder {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later out of the span. Style calls in a
            // row stack on one range: getBuilder("a").append("bc").setBold().setForegroundColor(c)
            // styles only offsets 1 to 3.
            builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }
    }
}
