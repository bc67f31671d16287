package com.cytavel.userbundle.business.withdrawal

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

/** A one-line notice that scrolls when it does not fit: the texts in a row, in the first colour. */
class NoticeScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
    }

    fun setDataAndScroll(texts: MutableList<String>, colorRes: MutableList<Int>) {
        text = texts.joinToString("    ")
        colorRes.firstOrNull()?.let { setTextColor(ContextCompat.getColor(context, it)) }
        isSelected = true
    }
}
