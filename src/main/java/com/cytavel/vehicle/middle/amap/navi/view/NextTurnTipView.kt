package com.cytavel.vehicle.middle.amap.navi.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet

/**
 * AMap's next-turn arrow that can also hand out the arrow of an icon type as a bitmap (from the
 * custom icons set with setCustomIconTypes), so a panel can swap in its own picture.
 */
open class NextTurnTipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    com.amap.api.navi.view.NextTurnTipView(context, attrs, defStyle) {

    /** The custom arrow of [iconType], or null when no custom icons are set or the type has none. */
    fun getBitmapByIconType(iconType: Int): Bitmap? {
        val ids = customIconTypeDrawables ?: return null
        val res = customResources ?: return null
        return ids.getOrNull(iconType)?.takeIf { it != 0 }?.let { BitmapFactory.decodeResource(res, it) }
    }

    /** Shows [bitmap]; null clears the arrow. */
    override fun setIconBitmap(bitmap: Bitmap?) {
        if (bitmap == null) setImageDrawable(null) else super.setIconBitmap(bitmap)
    }
}
