package com.cytavel.vehicle.middle.amap.navi.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet

/** AMap's enlarged-crossing picture, which can also show a ready bitmap (a 3D crossing drawn by AMapModeCrossOverlay). */
open class ZoomInIntersectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    com.amap.api.navi.view.ZoomInIntersectionView(context, attrs, defStyle) {

    fun setBitMap(bitmap: Bitmap?) {
        setImageBitmap(bitmap)
    }
}
