/*
 * Provides dialog template 11: the top view is a vertical column holding a centered prompt and an
 * input field, placed above the inherited buttons. Builder writes the prompt, initial content,
 * hint, input type, line and length limits, filters and change callbacks into the AlertParams
 * subclass. build() passes those params to a new provider wrapped in HMUIAlertDialog.
 * createTopView reads them to configure the EditText, combining maxLength with any caller filters
 * into one filter array.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.util.applyTextSpacing

/**
 * 弹窗模板11:
 * ```
 *    ┌──────────────────┐
 *    │      标题         │
 *    │    标题提示语      │  <-- [AlertParams.text]
 *    │   ┌───────────┐  │
 *    │   │[输入框内容▯]│  │  <-- 自定义输入框的属性，包括：text、hint、filters、textChangedListener等
 *    │   └───────────┘  │
 *    │  ┌─────────────┐ │
 *    │  │  底部btn       │ │
 *    │  └─────────────┘ │
 *    └──────────────────┘
 * ```
 */
open class AlertDialogProvider11 : BaseTopicAndButtonAlertDialogProviderV2() {

    /**
     * Throws if alertParams was not created by this template's Builder.createParams.
     */
    private val alertParams11: AlertParams
        get() = alertParams as AlertParams

    override fun createTopView(context: Context): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
        )
        val title = TextView(context).apply {
            tagView(this, "tag_content_text_view")
            text = alertParams11.text
            // getDimensionPixelSize already converts the sp dimension to pixels, so
            // COMPLEX_UNIT_PX keeps the size from being scaled a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat())
            setTextColor(ContextCompat.getColor(context, R.color.hmui_config_color_666666))
            typeface = Typeface.DEFAULT
            applyTextSpacing()
            setPadding(context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp), 0,
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp), context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp))
            gravity = Gravity.CENTER
        }
        addView(title, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        val editText = EditText(context).apply {
            tagView(this, "tag_content_edit_text_view")
            setText(alertParams11.editable)
            hint = alertParams11.hint
            // inputType is applied only when set, so the EditText keeps its own default otherwise.
            if (alertParams11.inputType != null) {
                inputType = alertParams11.inputType!!
            }
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                // The lambda is called on every change with the full current text, not just the
                // changed range.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    alertParams11.textChangedListener?.invoke(s)
                }
            })
            // 支持多个textChangedListener
            alertParams11.textWatchers.forEach { addTextChangedListener(it) }
            // With no caller filters, the length filter alone is written back into the params and
            // applied; with the default maxLength of 10, this gives [LengthFilter(10)].
            if (alertParams11.filters == null) {
                alertParams11.filters = arrayOf(InputFilter.LengthFilter(alertParams11.maxLength))
                filters = alertParams11.filters
            } else {
                // With caller filters, LengthFilter comes first and the caller's array follows;
                // for example, filters [f] with maxLength 20 give [LengthFilter(20), f], and the
                // stored params array stays as it was.
                filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(alertParams11.maxLength), *alertParams11.filters!!)
            }
            // Single-line mode is set only when maxLines is 1; other values allow multi-line input
            // capped by maxLines.
            if (alertParams11.maxLines == 1) {
                isSingleLine = true
            }
            maxLines = alertParams11.maxLines
            setBackgroundResource(R.drawable.hmui_dialog_editext_bg)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat())
            gravity = Gravity.CENTER_VERTICAL
            setPadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_14dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_11dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_14dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp)
            )
            maxHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_41dp)
        }
        // The fixed 41dp height matches maxHeight, so the field keeps the same height regardless
        // of maxLines.
        addView(editText, FrameLayout.LayoutParams.MATCH_PARENT,
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_41dp))

    }

    open class Builder(context: Context) : BaseTopicAndButtonAlertDialogProviderV2.Builder(context) {

        init {
            setOrientation(LinearLayout.HORIZONTAL)
        }

        /**
         * Returns this template's AlertParams, the type that every setter below casts params to.
         */
        override fun createParams(): BaseTopicAndButtonAlertDialogProviderV2.AlertParams {
            return AlertParams()
        }

        /**
         * 设置输入框的 inputType
         */
        fun inputType(value: Int) = apply { (params as AlertParams).inputType = value }

        /**
         * 设置输入框默认内容
         */
        fun editable(value: Editable) = apply { (params as AlertParams).editable = value }

        /**
         * 设置输入内容变化回调
         */
        fun addTextWatcher(value: TextWatcher) = apply { (params as AlertParams).textWatchers.add(value) }

        /**
         * 提示语内容
         */
        fun text(value: CharSequence) = apply { (params as AlertParams).text = value }

        /**
         * 输入内容变化回调
         */
        fun textChangedListener(value: ((CharSequence?) -> Unit)?) = apply { (params as AlertParams).textChangedListener = value }

        /**
         * 过滤器
         */
        fun filters(value: Array<InputFilter>) = apply { (params as AlertParams).filters = value }

        override fun build(): HMUIAlertDialog {
            // Each build creates a fresh provider holding a reference to this Builder's params
            // object, so dialogs built from one Builder share that object.
            return HMUIAlertDialog(context, AlertDialogProvider11().apply {
                alertParams = params
            })
        }

        /**
         * 设置输入框可以编辑的行数，默认为单行
         */
        fun maxLines(value: Int) = apply { (params as AlertParams).maxLines = value }

        /**
         * 设置输入框的提示语
         */
        fun hint(value: CharSequence) = apply { (params as AlertParams).hint = value }

        /**
         * 设置输入框最大可编辑的文本个数，默认为10
         */
        fun maxLength(value: Int) = apply { (params as AlertParams).maxLength = value }
    }

    /**
     * The input field gets both the single textChangedListener lambda and every watcher in
     * textWatchers; the lambda is called only from onTextChanged, while each watcher receives all
     * three TextWatcher callbacks.
     */
    class AlertParams : BaseTopicAndButtonAlertDialogProviderV2.AlertParams() {
        // 提示语内容
        var text: CharSequence? = null

        /**
         * 输入内容
         */
        var editable: Editable? = null

        /**
         * 输入框的提示语
         */
        var hint: CharSequence? = null

        /**
         * 输入框属性： inputType
         */
        var inputType: Int? = null

        /**
         * 输入框属性: filters
         */
        var filters: Array<InputFilter>? = null

        /**
         * 输入内容变化回调
         */
        var textChangedListener: ((CharSequence?) -> Unit)? = null

        /**
         * 输入内容变化回调
         */
        var textWatchers = arrayListOf<TextWatcher>()

        /**
         * 输入框可以编辑的行数，默认为单行
         */
        var maxLines: Int = 1

        /**
         * 输入框最大可编辑的文本个数，默认为10
         */
        var maxLength = 10
    }
}
