package com.cytavel.bundlelibrary.util.spannablestring

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import androidx.core.content.ContextCompat

/** A link drawn in the colour [colorRes] without an underline. */
abstract class CommonClickSpan(private val context: Context?, private val colorRes: Int) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        context?.let { ds.color = ContextCompat.getColor(it, colorRes) }
        ds.isUnderlineText = false
    }
}
