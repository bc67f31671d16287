/*
 * Wraps text in a builder whose create() returns a new SpannableStringBuilder of that text.
 */
package com.cytavel.ads.utils

import android.text.SpannableStringBuilder

object SpannableStringUtil {
    fun getBuilder(text: CharSequence): Builder = Builder(text)

    class Builder(private val text: CharSequence) {
        fun create(): SpannableStringBuilder = SpannableStringBuilder(text)
    }
}
