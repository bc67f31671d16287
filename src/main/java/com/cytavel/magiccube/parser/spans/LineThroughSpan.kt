package com.cytavel.magiccube.parser.spans

import android.text.TextPaint
import android.text.style.CharacterStyle

/**
 * Strikes the text through (e.g. an original price).
 */
class LineThroughSpan : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {
        tp.isStrikeThruText = true
    }
}
