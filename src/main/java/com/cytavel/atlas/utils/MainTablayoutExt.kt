/*
 * Re-renders a tab's label so that a single bold or normal style span covers its whole trimmed
 * text.
 */
package com.cytavel.atlas.utils

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import com.google.android.material.tabs.TabLayout

/**
 * 设置字体加粗状态
 */
fun TabLayout.Tab.applyBoldToTab(bold: Boolean): Unit {
    // toString returns plain text without any earlier spans, so repeated calls replace the style
    // instead of stacking spans.
    val tabText = text.toString().trim()

    // 利用格式定义粗体类型
    val typefaceSpan = SpannableString(tabText)
    val boldSpan = StyleSpan(if (bold) Typeface.BOLD else Typeface.NORMAL)
    typefaceSpan.setSpan(boldSpan, 0, tabText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

    text = typefaceSpan
}
