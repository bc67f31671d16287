package com.cytavel.middle.securitycenter.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.Point
import android.util.AttributeSet
import android.view.TextureView

/** The camera preview / playback surface of the plate-video screen, filled centre-crop by the (landscape) camera size. */
class SCTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextureView(context, attrs) {

    fun calculateSurfaceHolderTransform(size: Point?) {
        if (size == null || width == 0 || height == 0 || size.x <= 0 || size.y <= 0) return
        // The camera is turned 90 degrees on screen, so its width runs along the view's height.
        val contentWidth = size.y.toFloat()
        val contentHeight = size.x.toFloat()
        val scale = maxOf(width / contentWidth, height / contentHeight)
        setTransform(Matrix().apply {
            setScale(scale * contentWidth / width, scale * contentHeight / height, width / 2f, height / 2f)
        })
    }
}
