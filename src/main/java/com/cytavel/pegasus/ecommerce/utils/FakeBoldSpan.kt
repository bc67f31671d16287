/*
 * Span that draws its text in synthetic bold through the paint's fake-bold flag.
 */
package com.cytavel.pegasus.ecommerce.utils

import android.text.TextPaint
import android.text.style.CharacterStyle

class FakeBoldSpan : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint?) {
        tp?.isFakeBoldText = true
    }
}
