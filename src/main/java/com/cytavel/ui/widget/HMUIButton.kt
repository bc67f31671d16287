package com.cytavel.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton

/**
 * Base of the HMUI buttons: centred single-line text without the platform's caps and shadow.
 */
open class HMUIButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.borderlessButtonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        isAllCaps = false
        gravity = Gravity.CENTER
        setSingleLine()
        stateListAnimator = null
    }
}
