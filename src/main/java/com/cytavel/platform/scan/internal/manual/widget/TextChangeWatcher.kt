package com.cytavel.platform.scan.internal.manual.widget

import android.text.Editable
import android.text.TextWatcher

/** Reports every edit, and the moment the text reaches the full code length. */
abstract class TextChangeWatcher(private val codeLength: Int) : TextWatcher {
    abstract fun onTextChange()

    abstract fun onTextFinish(editable: Editable)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        onTextChange()
        if (s.length >= codeLength) onTextFinish(s)
    }
}
