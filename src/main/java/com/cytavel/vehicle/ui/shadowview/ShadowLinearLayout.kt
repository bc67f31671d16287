package com.cytavel.vehicle.ui.shadowview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A LinearLayout that casts a shadow of the elevation it is given (in pixels; 0: none). */
class ShadowLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun setShadowElevation(elevation: Int) {
        this.elevation = elevation.toFloat()
    }
}
