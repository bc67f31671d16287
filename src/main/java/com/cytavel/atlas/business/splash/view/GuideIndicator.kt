/*
 * Draws one dot view per guide page and recolours all of them on each selection. setSize rebuilds
 * the dots and has to come before setSelect, since setSelect only walks the existing children.
 */
package com.cytavel.atlas.business.splash.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** The guide pager's page dots: one per page, the selected one dark. */
class GuideIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun setSize(size: Int) {
        removeAllViews()
        // Dots are 8dp; at density 3, for example, each is 24px square with 12px margins on either
        // side.
        val side = (8 * resources.displayMetrics.density).toInt()
        repeat(size) {
            addView(View(context), LayoutParams(side, side).apply { setMargins(side / 2, 0, side / 2, 0) })
        }
        setSelect(0)
    }

    fun setSelect(position: Int) {
        for (i in 0 until childCount) {
            // Every dot gets a fresh oval, so a position outside the range leaves all the dots
            // light.
            getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == position) Color.parseColor("#333333") else Color.parseColor("#CCCCCC"))
            }
        }
    }
}
