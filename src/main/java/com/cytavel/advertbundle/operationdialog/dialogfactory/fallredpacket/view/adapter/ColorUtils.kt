package com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.view.adapter

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat

object ColorUtils {
    /** The colour a style string ("#RRGGBB" / "#AARRGGBB") names, else the default colour resource. */
    fun getColorValue(context: Context, color: String, defaultColorRes: Int): Int =
        try {
            Color.parseColor(color.trim())
        } catch (e: Exception) {
            ContextCompat.getColor(context, defaultColorRes)
        }
}
