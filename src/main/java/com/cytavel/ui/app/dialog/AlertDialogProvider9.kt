/*
 * Builds a dialog whose content is one padded EditText, set up from values that a fluent Builder
 * collects. Builder setters write into an AlertParams object that createAlertParams supplies.
 * create() hands those params to a new provider through setAlertParams, and the provider casts
 * them back to its own AlertParams when getContentView builds the field. The field gets a length
 * limit from maxLength ahead of any caller filters. Text changes reach the optional onTextChanged
 * callback and every watcher added through addWatcher.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.EditText
import android.widget.LinearLayout
import com.cytavel.majia.R

open class AlertDialogProvider9 : BaseTopicAndButtonAlertDialogProvider() {
    class AlertParams : BaseTopicAndButtonAlertDialogProvider.AlertParams() {
        var text: Editable? = null
        var hint: CharSequence? = null
        var inputType: Int? = null
        var filters: Array<InputFilter>? = null
        var onTextChanged: ((CharSequence) -> Unit)? = null
        var watchers: ArrayList<TextWatcher> = arrayListOf()
        /**
         * Only the value 1 turns on single-line mode; any other value leaves the EditText's
         * default line behaviour.
         */
        var singleLineMode: Int = 1
        /**
         * Applied as a LengthFilter in both filter branches, so the field is capped at 10
         * characters unless withMaxLength changes it.
         */
        var maxLength: Int = 10
    }

    override fun getContentView(context: Context): View {
        val contentView = LinearLayout(context)
        contentView.orientation = LinearLayout.VERTICAL
        with(context.resources) {
            val padding = getDimensionPixelSize(R.dimen.hmui_size_15dp)
            contentView.setPadding(padding, padding, padding, padding)
        }

        val editText = EditText(context)
        tagView(editText, "tag_content_edit_text_view")
        editText.setText(alertParams.text)
        editText.hint = alertParams.hint
        val inputType = alertParams.inputType
        if (inputType != null) {
            editText.inputType = inputType
        }
        // This wrapper reacts only in onTextChanged, where it passes the current text to the
        // optional callback. The caller's watchers are added after it, so TextView notifies them
        // after the callback.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                alertParams.onTextChanged?.invoke(s)
            }
        })
        alertParams.watchers.forEach {
            editText.addTextChangedListener(it)
        }
        // With no caller filters, the generated length-only array is also written back into
        // alertParams.filters, not just onto the EditText.
        if (alertParams.filters == null) {
            alertParams.filters = arrayOf(InputFilter.LengthFilter(alertParams.maxLength))
            editText.filters = alertParams.filters
        } else {
            // The length limit goes first, followed by the caller's own filters
            val inputFilter = (arrayOf(InputFilter.LengthFilter(alertParams.maxLength)))
            // With maxLength 20 and caller filters [A, B], the field ends up with
            // [LengthFilter(20), A, B].
            editText.filters = arrayOf(*inputFilter, *alertParams.filters!!)
        }
        if (alertParams.singleLineMode == 1) {
            editText.isSingleLine = true
        }
        editText.setLines(editText.lineCount)

        editText.setBackgroundResource(R.drawable.hmui_dialog_editext_bg)
        // The size is given in pixels because getDimensionPixelSize has already converted the sp
        // dimension, so it is not scaled a second time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat())
        editText.gravity = Gravity.CENTER_VERTICAL
        editText.setPadding(
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_14dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_11dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_14dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp)
        )
        // The maximum height and the layout height below both come from the same 41dp dimension,
        // so the field stays at that height.
        editText.maxHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_41dp)
        contentView.addView(editText, MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.hmui_size_41dp))
        return contentView
    }

    /**
     * Correct only when the params were set from this class's Builder; params of another
     * AlertParams type would make this cast throw ClassCastException.
     */
    private val alertParams: AlertParams get() = this.getAlertParams() as AlertParams

    open class Builder(
        context: Context
    ) : BaseTopicAndButtonAlertDialogProvider.Builder(context) {
        init {
            setOrientation(LinearLayout.HORIZONTAL)
        }

        /**
         * Supplies this class's AlertParams so that the casts in the with* setters succeed.
         */
        override fun createAlertParams(): BaseTopicAndButtonAlertDialogProvider.AlertParams {
            return AlertParams()
        }

        private val alertParams: AlertParams get() {
            return this.getAlertParams() as AlertParams
        }

        fun withText(text: Editable): Builder {
            alertParams.text = text
            return this
        }

        fun withHint(hint: CharSequence): Builder {
            alertParams.hint = hint
            return this
        }

        fun withInputType(type: Int): Builder {
            alertParams.inputType = type
            return this
        }

        fun withOnTextChanged(onTextChange: ((CharSequence) -> Unit)?): Builder {
            alertParams.onTextChanged = onTextChange
            return this
        }

        fun addWatcher(watcher: TextWatcher): Builder {
            alertParams.watchers.add(watcher)
            return this
        }

        fun withFilters(filters: Array<InputFilter>): Builder {
            alertParams.filters = filters
            return this
        }

        fun withSingleLine(singleLineMode: Int): Builder {
            alertParams.singleLineMode = singleLineMode
            return this
        }

        fun withMaxLength(maxLength: Int): Builder {
            alertParams.maxLength = maxLength
            return this
        }

        /**
         * Each call makes a new provider and passes it the builder's params through setAlertParams
         * before wrapping it in the dialog.
         */
        override fun create(): HMUIAlertDialog {
            return HMUIAlertDialog(
                currentContext, AlertDialogProvider9().apply {
                    setAlertParams(this@Builder.getAlertParams())
                })
        }
    }
}
