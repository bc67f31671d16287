package com.cytavel.ads.base.view.banner.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager

/** Pages slide side by side, as ViewPager draws them. */
class HorizontalPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.translationX = 0f
        page.translationY = 0f
    }
}

/** Pages slide up and down: each page is moved back across and down by its offset. */
class VerticalPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        if (position < -1 || position > 1) {
            page.alpha = 0f
            return
        }
        page.alpha = 1f
        page.translationX = page.width * -position
        page.translationY = page.height * position
    }
}
