// Stand-in for the vehicle UI's rich-text view (com.cytavel.vehicle.ui.richtextview, a library not in the tree
// and not served): a TextView that shows a list of text runs, each with its own colour, size (sp) and weight.
package com.cytavel.vehicle.ui.richtextview

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** One run of text; textColor is "#RRGGBB", textFontWeight "medium"/"bold" makes it bold. */
class RichTextDetail {
    var text: String? = null
    var textColor: String? = null
    var textFontSize: Float = 0f
    var textFontWeight: String? = null
}

class RichTextEntity {
    var richTextDetailList: List<RichTextDetail>? = null
}

class RichTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setRichText(entity: RichTextEntity?) {
        val builder = SpannableStringBuilder()
        entity?.richTextDetailList.orEmpty().forEach { detail ->
            val start = builder.length
            builder.append(detail.text.orEmpty())
            val end = builder.length
            detail.textColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }?.let {
                builder.setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (detail.textFontSize > 0) {
                builder.setSpan(AbsoluteSizeSpan(detail.textFontSize.toInt(), true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (detail.textFontWeight == "medium" || detail.textFontWeight == "bold") {
                builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        text = builder
    }
}
