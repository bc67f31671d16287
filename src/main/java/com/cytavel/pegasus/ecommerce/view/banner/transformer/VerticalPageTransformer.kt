/*
 * Turns ViewPager's horizontal swipe into a vertical slide by cancelling each page's horizontal
 * offset and moving the page by its position times its height. Pages more than one page away are
 * hidden.
 */
package com.cytavel.pegasus.ecommerce.view.banner.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * 竖向切换动效
 */
class VerticalPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        if (position < -1) {
            view.alpha = 0f
        } else if (position <= 1) {
            // [-1,1]
            view.alpha = 1f
            val pageWidth = view.width.toFloat()
            // At position 0.5 the page is shifted back half its width, so it stays in place
            // horizontally, and moved down half its height.
            view.translationX = pageWidth * -position
            val yPosition = position * view.height
            view.translationY = yPosition
        } else {
            view.alpha = 0f
        }
    }
}
