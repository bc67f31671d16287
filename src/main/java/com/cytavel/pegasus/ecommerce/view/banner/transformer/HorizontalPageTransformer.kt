/*
 * Scales the ViewPager pages next to the current one down toward mMinScale, pivoting on the edge
 * that faces the centre page. transformPage picks a handler from the page position. Pages more
 * than one page away are held at mMinScale. Pages in [-1,0] or (0,1] are scaled linearly with
 * their distance from the centre. With the default scale of 1, no page changes size.
 */
package com.cytavel.pegasus.ecommerce.view.banner.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * 横向切换动效
 * 缩放上下页view
 * @property mMinScale 缩放比例
 */
class HorizontalPageTransformer(private val mMinScale: Float = 1.0f) : ViewPager.PageTransformer {

    companion object {
        /**
         * 默认轴心
         */
        private const val DEFAULT_CENTER = 0.5f
    }

    private fun handleInvisiblePage(view: View) {
        val width = view.width
        view.pivotY = (view.height shr 1).toFloat()
        view.pivotX = (width shr 1).toFloat()
        view.scaleX = mMinScale
        view.scaleY = mMinScale
        view.pivotX = width.toFloat()
    }

    private fun handleLeftPage(view: View, position: Float) {
        val width = view.width
        view.pivotY = (view.height shr 1).toFloat()
        view.pivotX = (width shr 1).toFloat()
        // Grows from mMinScale at -1 to 1 at 0; with mMinScale 0.8 and position -0.5 the scale is
        // 0.9 and pivotX ends at 0.75 of the width, toward the right edge.
        val scaleFactor = mMinScale + (1 + position) * (1 - mMinScale)
        view.scaleX = scaleFactor
        view.scaleY = scaleFactor
        view.pivotX = width * (DEFAULT_CENTER + DEFAULT_CENTER * (-position))
    }

    private fun handleRightPage(view: View, position: Float) {
        val width = view.width
        view.pivotY = (view.height shr 1).toFloat()
        view.pivotX = (width shr 1).toFloat()
        // Mirrors the left case: with mMinScale 0.8 and position 0.5 the scale is 0.9 and pivotX
        // ends at 0.25 of the width; at position 1 the pivot is the left edge.
        val scaleFactor = mMinScale + (1 - position) * (1 - mMinScale)
        view.scaleX = scaleFactor
        view.scaleY = scaleFactor
        view.pivotX = width * (DEFAULT_CENTER * (1 - position))
    }

    override fun transformPage(view: View, position: Float) {
        when {
            position < -1.0f -> handleInvisiblePage(view)
            position <= 0.0f -> handleLeftPage(view, position)
            position <= 1.0f -> handleRightPage(view, position)
            else -> handleInvisiblePage(view)
        }
    }
}
