package com.cytavel.ui.util

import android.widget.TextView

/** The dialogs' line spacing for body text: lines [multiplier] times the font height apart. */
fun TextView.applyTextSpacing(multiplier: Float = 1.2f) {
    setLineSpacing(0f, multiplier)
}

/** The dialogs' body text style. */
fun TextView.applyTextStyle() {
    applyTextSpacing()
    includeFontPadding = false
}
