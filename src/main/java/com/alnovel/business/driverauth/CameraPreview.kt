package com.alnovel.business.driverauth

import android.content.Context
import android.graphics.Outline
import android.view.SurfaceView
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

/** The video screen's camera preview: a surface [width] x [height] with corners of [radius] px. */
class CameraPreview(context: Context, width: Int, height: Int, radius: Int) : SurfaceView(context) {
    init {
        layoutParams = FrameLayout.LayoutParams(width, height)
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
        }
        clipToOutline = true
    }
}
