package com.cytavel.vehicleplatform.view.dialog.auth

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ButtonListData

/** A button's style taken from server data: text colour, size (sp), weight and background. */
class OrderDialogBtnParams(
    var txtColorString: String? = null,
    var txtSize: Float? = null,
    var weight: String? = null,
    var bgDrawable: Drawable? = null
)

/** Turns server-sent styles into the order dialogs' button params and drawables. */
open class OrderDialogBaseParams {

    fun createBtnParams(data: ButtonListData): OrderDialogBtnParams = OrderDialogBtnParams(
        data.color,
        data.size,
        data.weight,
        createDrawable(null, data.gradientColors, data.borderWidth, data.borderColor, data.cornerRadius)
    )

    /**
     * A fill of color, or of gradientColors left to right; null when neither parses. Widths and
     * radii are in dp.
     */
    fun createDrawable(
        color: String?,
        gradientColors: Array<String>?,
        borderWidth: Float?,
        borderColor: String?,
        cornerRadius: Float?
    ): Drawable? {
        val colors = (gradientColors?.toList() ?: listOfNotNull(color)).mapNotNull { parseColor(it) }
        if (colors.isEmpty()) return null
        val density = Resources.getSystem().displayMetrics.density
        return GradientDrawable().apply {
            if (colors.size == 1) setColor(colors[0]) else {
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
                setColors(colors.toIntArray())
            }
            cornerRadius?.let { this.cornerRadius = it * density }
            val stroke = borderColor?.let { parseColor(it) }
            if (borderWidth != null && stroke != null) setStroke((borderWidth * density).toInt(), stroke)
        }
    }

    private fun parseColor(color: String): Int? = try {
        Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        null
    }
}
