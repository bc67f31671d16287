package com.cytavel.middle.securitycenter.util

import android.text.SpannableStringBuilder
import android.text.Spanned

/** A SpannableStringBuilder whose append(text, spans...) marks the appended text with the spans. */
class Spanny : SpannableStringBuilder() {
    fun append(text: CharSequence?, vararg spans: Any): Spanny {
        val start = length
        append(text ?: "")
        spans.forEach { setSpan(it, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return this
    }
}
