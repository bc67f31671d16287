/*
 * Rounds this layout's corners by giving it an outline and clipping all drawing, children
 * included, to that outline; it is set up once, in the constructor.
 */
package com.alnovel.business.widget.cornerlayout

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.RelativeLayout

/** A RelativeLayout whose content is clipped to rounded corners (8dp). */
class RCRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    init {
        // 8dp converted to pixels, so on a density-2 screen the radius is 16px.
        val radius = 8 * resources.displayMetrics.density
        outlineProvider = object : ViewOutlineProvider() {
            // The outline uses the view's width and height at the moment it is asked for.
            override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
        // Without clipping, the outline would only shape the shadow, and children would still draw
        // into the corners.
        clipToOutline = true
    }
}
