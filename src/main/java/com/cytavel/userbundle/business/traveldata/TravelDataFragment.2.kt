package com.cytavel.userbundle.business.traveldata

import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan

/**
 * 将文字中的单位字符（优先 w，其次 k）设置为指定字号
 */
fun buildSizedUnitText(text: String, size: Int): SpannableString {
    // Only the first "w" is resized. "k" is checked only when there is no "w", so "3.2w" resizes
    // index 3 and "1k" resizes index 1.
    val wIndex = when {
        text.contains("w") -> {
            text.indexOf("w")
        }
        text.contains("k") -> {
            text.indexOf("k")
        }
        else -> {
            -1
        }
    }
    // With no unit character the text comes back with no span at all.
    val spannableString = SpannableString(text)
    if (wIndex != -1) {
        try {
            spannableString?.setSpan(
                    AbsoluteSizeSpan(size),
                    wIndex,
                    wIndex + 1,
                    0
            )
        } catch (e: Exception) {
        }
    }
    return spannableString
}
