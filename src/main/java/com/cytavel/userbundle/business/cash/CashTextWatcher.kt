package com.cytavel.userbundle.business.cash

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps [editText] to at most [maxLength] characters: input past that is cut off and the cursor
 * put at the end. Subclasses add their own reaction in onTextChanged.
 */
open class CashTextWatcher(private val editText: EditText, private val maxLength: Int) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (s.length > maxLength) {
            s.delete(maxLength, s.length)
            editText.setSelection(s.length)
        }
    }
}
