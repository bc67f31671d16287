package com.cytavel.ui.app.dialog.v2.widget

import android.content.Context
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.ui.widget.HMUIButton

/** The dialogs' main button: filled with the accent colour, white text. */
class HMUIFillButtonV2(context: Context) : HMUIButton(context) {

    init {
        setBackgroundResource(R.drawable.hmui_button_fill_bg)
        setTextColor(ContextCompat.getColor(context, R.color.hmui_config_color_white))
    }
}
