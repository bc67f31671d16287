/*
 * Scales and fades ViewPager pages by their offset from the centre. Scale and alpha are 1 minus
 * the absolute offset. Pages further than one width away are collapsed to zero.
 */
package com.cytavel.pegasus.ecommerce.view

import android.view.View
import androidx.viewpager.widget.ViewPager

class ECommerceZoomPageTransformer : ViewPager.PageTransformer{
    override fun transformPage(page: View, position: Float) {
        var scale: Float? = null
        if (position < -1) {   // [-Infinity,-1)
            // 这个页面是完全隐藏的，ignored
            scale = null
        } else if (position <= 0) {    // [-1,0]
            // e.g. position -0.25 gives scale and alpha 0.75.
            scale = 1 + position
        } else if (position <= 1) // (0,1]
        {
            scale = 1 - position
        } else { // (1,+Infinity]
            // 这个页面也是完全隐藏的，ignored
            scale = null
        }
        if (scale != null){
            page.scaleX = scale
            page.scaleY = scale
            // Cancels the pager's own horizontal scroll, e.g. width 300 at position 0.5 gives
            // -150, so the pages shrink in place at the centre.
            page.translationX = -page.width * position;
            page.pivotX = page.width * 0.5f;
            page.pivotY = page.height * 0.5f;
            page.alpha = scale
        }else{
            // Zeroing these properties keeps off-screen pages invisible when they scroll back into
            // range.
            page.scaleX = 0f
            page.scaleY = 0f
            page.translationX = 0f
            page.pivotX = 0f
            page.pivotY = 0f
            page.alpha = 0f
        }

    }
}
