package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cytavel.majia.R
import com.cytavel.ui.util.applyTextStyle

/**
 * Builds an input dialog whose content is a vertical block holding a centered message above one
 * EditText. The Builder's setters fill an AlertParams subclass, and create() hands that object to
 * a new provider. getContentView then reads the object to configure the field. Each text change
 * goes to the optional onTextChanged callback and to every watcher added through addTextWatcher. A
 * length filter built from maxLength, 10 by default, is always put in front of any custom filters.
 */
open class AlertDialogProvider11 : BaseTopicAndButtonAlertDialogProvider() {

    /**
     * The message TextView is added even when message is null; it then shows no text but still
     * takes its padding.
     */
    override fun getContentView(context: Context): View {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp)
        )
        val textView = TextView(context).apply {
            tagView(this, "tag_content_text_view")
            text = alertParams3.message
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat())
            setTextColor(ContextCompat.getColor(context, R.color.hmui_config_color_666666))
            typeface = Typeface.DEFAULT
            applyTextStyle()
            setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp),
                    0,
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp)
            )
            gravity = Gravity.CENTER
        }
        linearLayout.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val editText = EditText(context).apply {
            tagView(this, "tag_content_edit_text_view")
            setText(alertParams3.inputText)
            setHint(alertParams3.hint)
            alertParams3.inputType?.let {
                setInputType(it)
            }
            // This internal watcher is registered before the caller's textWatchers, and it only
            // forwards onTextChanged to the optional callback.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    alertParams3.onTextChanged?.invoke(s)
                }

            })
            alertParams3.textWatchers.forEach {
                addTextChangedListener(it)
            }
            // With no custom filters, the length filter alone is stored back into
            // alertParams3.filters and then applied.
            if (alertParams3.filters == null) {
                alertParams3.filters = arrayOf(InputFilter.LengthFilter(alertParams3.maxLength))
                setFilters(alertParams3.filters)
            } else {
                // Custom filters are never replaced. For example, filters [A, B] with maxLength 10
                // become [LengthFilter(10), A, B], and the caller's array itself is left
                // unchanged.
                val filters = alertParams3.filters!!
                // The array gets one extra slot: index 0 holds the length filter, and copyInto
                // places the custom filters from index 1 onward.
                val newFilters: Array<InputFilter?> = arrayOfNulls(filters.size.plus(1))
                val lengthFilter = InputFilter.LengthFilter(alertParams3.maxLength)
                newFilters[0] = lengthFilter
                alertParams3.filters!!.copyInto(newFilters, 1)
                setFilters(newFilters)
            }
            // Only the value 1 turns on single-line mode. Any other value leaves the EditText's
            // default multi-line behaviour.
            if (alertParams3.singleLine == 1) {
                setSingleLine(true)
            }
            setLines(this.lineCount)

            setBackgroundResource(R.drawable.hmui_dialog_editext_bg)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat())
            gravity = Gravity.CENTER_VERTICAL
            setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_14dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_11dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_14dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp))
            // The 41dp maxHeight here matches the 41dp height passed to addView below, which fixes
            // the field's height.
            maxHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_41dp)
        }
        linearLayout.addView(editText, LinearLayout.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.hmui_size_41dp))
        return linearLayout
    }

    /**
     * The cast throws ClassCastException unless alertParams came from this class's Builder.
     */
    private val alertParams3 get() = alertParams as AlertParams

    class AlertParams : BaseTopicAndButtonAlertDialogProvider.AlertParams() {
        var message: CharSequence? = null
        var inputText: Editable? = null
        var hint: CharSequence? = null
        var inputType: Int? = null
        var filters: Array<InputFilter>? = null
        /**
         * Watchers are kept in order and added to the EditText in that order after the internal
         * watcher.
         */
        var textWatchers: ArrayList<TextWatcher> = arrayListOf()
        /**
         * This is an Int flag, not a Boolean. 1 means single line, and it is also the default.
         */
        var singleLine: Int = 1
        /**
         * It applies whether or not custom filters are set, because the length filter is always
         * prepended.
         */
        var maxLength: Int = 10
        var onTextChanged: ((CharSequence?) -> Unit)? = null
    }

    /**
     * The setters cast alertParams, which holds only because createAlertParams returns this
     * class's AlertParams.
     */
    open class Builder(context: Context) : BaseTopicAndButtonAlertDialogProvider.Builder(context) {

        init {
            orientation = LinearLayout.HORIZONTAL
        }

        fun setInputType(inputType: Int): Builder {
            (alertParams as AlertParams).inputType = inputType
            return this
        }

        fun setHint(hint: CharSequence): Builder {
            (alertParams as AlertParams).hint = hint
            return this
        }

        fun setInputText(inputText: Editable): Builder {
            (alertParams as AlertParams).inputText = inputText
            return this
        }

        /**
         * Adding the same watcher twice registers it twice on the EditText.
         */
        fun addTextWatcher(textWatcher: TextWatcher):Builder  {
            (alertParams as AlertParams).textWatchers.add(textWatcher)
            return this
        }

        /**
         * The length filter from maxLength is still prepended to these filters.
         */
        fun setFilters(filters: Array<InputFilter>):Builder  {
            (alertParams as AlertParams).filters = filters
            return this
        }

        fun setSingleLine(singleLine: Int):Builder  {
            (alertParams as AlertParams).singleLine = singleLine
            return this
        }

        fun setMaxLength(size: Int):Builder  {
            (alertParams as AlertParams).maxLength = size
            return this
        }

        /**
         * Passing null clears the callback, and the internal watcher then does nothing on text
         * changes.
         */
        fun setOnTextChanged(onTextChanged: ((CharSequence?) -> Unit)?):Builder  {
            (alertParams as AlertParams).onTextChanged = onTextChanged
            return this
        }

        fun setMessage(message: CharSequence):Builder  {
            (alertParams as AlertParams).message = message
            return this
        }

        override fun createAlertParams(): BaseTopicAndButtonAlertDialogProvider.AlertParams {
            return AlertParams()
        }

        /**
         * The new provider receives this builder's params object itself.
         */
        override fun create(): HMUIAlertDialog {
            return HMUIAlertDialog(context, AlertDialogProvider11().also {
                it.alertParams = alertParams
            })
        }
    }
}
