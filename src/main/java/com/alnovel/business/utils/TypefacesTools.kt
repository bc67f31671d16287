package com.alnovel.business.utils

import android.content.Context
import android.graphics.Typeface
import com.cytavel.ui.model.entity.TypefacesType
import com.cytavel.ui.util.HMUITypefacesTool

/** The number face (DIN Alternate) of the driver-auth titles and countdowns. */
object TypefacesTools {
    fun getTypeface(context: Context): Typeface = HMUITypefacesTool.getTypeface(context, TypefacesType.DIN_ALTERNATE)
}
