package com.cytavel.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The HMUI round loading indicator: an indeterminate spinner shown while work runs. */
class HMUICircularProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {
    init {
        isIndeterminate = true
    }
}
