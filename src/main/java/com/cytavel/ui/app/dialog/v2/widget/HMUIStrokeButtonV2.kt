/*
 * Styles the outlined dialog button once, when it is constructed.
 */
package com.cytavel.ui.app.dialog.v2.widget

import android.content.Context
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.ui.widget.HMUIButton

/** The dialogs' second button: outlined, dark text. */
class HMUIStrokeButtonV2(context: Context) : HMUIButton(context) {

    init {
        // Set in init, so any later setter calls override this look.
        setBackgroundResource(R.drawable.hmui_button_stroke_bg)
        setTextColor(ContextCompat.getColor(context, R.color.hmui_color_gray_1))
    }
}
