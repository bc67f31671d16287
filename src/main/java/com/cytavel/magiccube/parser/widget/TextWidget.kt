/*
 * Renders a text node as one spannable string built run by run, with each run's content, colour,
 * size and weight evaluated through the template against the card data. The row limit and typeface
 * follow, and the Yoga node is dirtied last so the new text is measured again.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.TextViewModel
import com.cytavel.magiccube.parser.DSLParser
import com.cytavel.magiccube.parser.engine.ColorParser
import com.cytavel.magiccube.v2.template.Template

/**
 * 本地组件 - 文本：每段文字有自己的颜色、字号与字重
 */
class TextWidget(context: Context) : BaseWidget<TextView>(context) {

    override fun initView(): TextView = viewEngine.createTextView(context)

    override fun render(baseViewModel: BaseViewModel, template: Template) {
        super.render(baseViewModel, template)
        if (baseViewModel !is TextViewModel) return
        val builder = SpannableStringBuilder()
        baseViewModel.text.forEach { run ->
            val content = template.evaluate(run.content).asString() ?: return@forEach
            // Runs "Hi" then "there" give spans 0..2 and 2..7.
            val start = builder.length
            builder.append(content)
            val end = builder.length
            template.evaluate(run.color).asString()?.let { color ->
                runCatching { ColorParser.parseColor(color) }.getOrNull()?.let {
                    builder.setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            template.evaluate(run.fontSize).asString()?.let { size ->
                val px = DSLParser.parsePixel(size)
                if (px > 0) builder.setSpan(AbsoluteSizeSpan(px), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val weight = template.evaluate(run.fontWeight).asString()
            // Bold for "bold" or a numeric weight of 600 or more, such as "700"; "500" or null
            // stay regular.
            if (weight == "bold" || (weight?.toIntOrNull() ?: 0) >= 600) {
                builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        view.text = builder
        // Zero, negative or non-numeric rows leave maxLines and the ellipsis as they were.
        template.evaluate(baseViewModel.maxRows).asInt()?.takeIf { it > 0 }?.let {
            view.maxLines = it
            view.ellipsize = TextUtils.TruncateAt.END
        }
        baseViewModel.findTypeface(context)?.let { view.typeface = it }
        nodeAdapter?.yogaNode?.let { if (it.isMeasureDefined) it.dirty() }
    }
}
