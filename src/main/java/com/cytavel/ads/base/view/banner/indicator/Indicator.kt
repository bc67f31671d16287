package com.cytavel.ads.base.view.banner.indicator

import android.view.View
import android.widget.RelativeLayout

/** The page dots of a banner: the banner adds [view] to its parent with [params] and feeds it the page moves. */
interface Indicator {
    val view: View?
    val params: RelativeLayout.LayoutParams?
    fun initIndicatorCount(pagerCount: Int)
    fun onPageSelected(position: Int)
    fun onPageScrolled(position: Int, positionOffset: Float)
}
