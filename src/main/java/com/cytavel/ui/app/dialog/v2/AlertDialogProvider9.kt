/*
 * Supplies a dialog's top view that holds a single EditText. Builder setters fill an AlertParams
 * subclass with text, hint, input type, filters, watchers and line and length limits. build
 * attaches those params to a new provider inside an HMUIAlertDialog. createTopView later reads the
 * params back through a cast and wires up the field. It adds the text listeners, merges a length
 * filter with any custom filters, turns on single-line mode and sets a fixed size. Because the
 * setters and the view code both cast the params, createParams must return this AlertParams.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIAlertDialog

/**
 * 带输入框的对话框
 *  +-------------------------+
 *  |     输入框              |
 *  +-------------------------+
 */
private typealias InputAlertParams = AlertDialogProvider9.AlertParams

open class AlertDialogProvider9 : BaseTopicAndButtonAlertDialogProviderV2() {
    class AlertParams :BaseTopicAndButtonAlertDialogProviderV2.AlertParams() {
        var text: Editable? = null
        var hint: CharSequence? = null
        /**
         * Null means the EditText keeps its default input type.
         */
        var inputType: Int? = null
        var filters: Array<InputFilter>? = null
        /**
         * This is called with the current text on every change, through a TextWatcher that is
         * registered before the extra watchers.
         */
        var textChangedListener: ((CharSequence) -> Unit)? = null
        /**
         * The watchers are attached in list order, after the internal listener. A watcher added
         * twice is attached twice.
         */
        var watchers: ArrayList<TextWatcher> = arrayListOf()
        /**
         * Only the value 1 has an effect in createTopView, where it turns on single-line mode. Any
         * other value leaves the EditText's own line behaviour.
         */
        var maxLines: Int = 1
        /**
         * This limit always becomes the first input filter, whether or not custom filters are set.
         * With the default, the field accepts at most 10 characters.
         */
        var maxLength: Int = 10
    }

    private fun getInputAlertParams(): InputAlertParams {
        return alertParams as InputAlertParams
    }

    override fun createTopView(context: Context): View? {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp)
        )

        val editText = EditText(context)
        tagView(editText, "tag_content_edit_text_view")
        editText.text = getInputAlertParams().text
        editText.hint = getInputAlertParams().hint
        getInputAlertParams().inputType?.let {
            editText.inputType = it
        }

        // This watcher is always registered, even when no listener is set. It looks up the
        // listener on each change, so it uses whatever the params hold at that moment.
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                getInputAlertParams().textChangedListener?.invoke(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        getInputAlertParams().watchers.forEach {
            editText.addTextChangedListener(it)
        }

        getInputAlertParams().run {
            // With no custom filters, the length filter is used alone. That one-element array is
            // also stored back into the params' filters field.
            if (null == filters) {
                filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
                editText.filters = filters
            } else {
                filters?.let {
                    // the length filter goes first, followed by the configured filters
                    val targetArray = arrayOfNulls<InputFilter>(it.size + 1)
                    targetArray[0] = InputFilter.LengthFilter(maxLength)
                    // copyInto writes the custom filters starting at index 1. For example, two
                    // filters fill indexes 1 and 2 of a three-slot array, so no slot is left null.
                    it.copyInto(targetArray, 1)
                    editText.filters = targetArray
                }
            }
        }

        if (getInputAlertParams().maxLines == 1) {
            editText.setSingleLine(true)
        }

        editText.setLines(editText.lineCount)
        editText.setBackgroundResource(R.drawable.hmui_dialog_editext_bg)
        editText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat()
        )
        editText.gravity = Gravity.CENTER_VERTICAL
        editText.setPadding(
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_14dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_11dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_14dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp)
        )
        // The max height and the layout height both use the 41dp dimension, so the field keeps one
        // fixed height whatever maxLines is.
        editText.maxHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_41dp)
        layout.addView(
            editText,
            ViewGroup.LayoutParams.MATCH_PARENT,
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_41dp)
        )
        return layout
    }

    open class Builder(context: Context) :BaseTopicAndButtonAlertDialogProviderV2.Builder(context) {
        override fun createParams(): BaseTopicAndButtonAlertDialogProviderV2.AlertParams {
            return AlertParams()
        }

        fun setMaxLines(maxLines: Int): Builder {
            (params as AlertParams).maxLines = maxLines
            return this
        }

        fun setMaxLength(maxLength: Int): Builder {
            (params as AlertParams).maxLength = maxLength
            return this
        }

        fun setInputType(inputType: Int): Builder {
            (params as AlertParams).inputType = inputType
            return this
        }

        fun setText(text: Editable): Builder {
            (params as AlertParams).text = text
            return this
        }

        fun addWatcher(watcher: TextWatcher): Builder {
            (params as AlertParams).watchers.add(watcher)
            return this
        }

        fun setHint(hint: CharSequence): Builder {
            (params as AlertParams).hint = hint
            return this
        }

        /**
         * Passing null clears the listener. The internal watcher then does nothing on change.
         */
        fun setTextChangedListener(listener: ((CharSequence) -> Unit)?): Builder {
            (params as AlertParams).textChangedListener = listener
            return this
        }

        /**
         * This replaces any earlier filters rather than adding to them. A length filter built from
         * maxLength is still put in front when the view is created.
         */
        fun setFilters(filters: Array<InputFilter>): Builder {
            (params as AlertParams).filters = filters
            return this
        }

        init {
            setOrientation(LinearLayout.HORIZONTAL)
        }

        override fun build(): HMUIAlertDialog {
            val provider = AlertDialogProvider9()
            provider.alertParams = params
            return HMUIAlertDialog(context, provider)
        }
    }
}
