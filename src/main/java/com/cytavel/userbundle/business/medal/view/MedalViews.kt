/*
 * Two small views for the medal ranking. One is a paging footer for the adapter's load-more row,
 * built from the coupon lists' footer layout. The other is a network error panel, inflated from
 * its own layout, whose retry button forwards taps to a callback.
 */
package com.cytavel.userbundle.business.medal.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.cytavel.majia.R

/** The ranking's paging row (the coupon lists' row layout). */
class MedalLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.user_view_coupon_load_more
    /**
     * These three ids must name views inside the layout above, since LoadMoreView switches between
     * them for the loading, failed and ended states.
     */
    override fun getLoadingViewId(): Int = R.id.load_more_loading_view
    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view
    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}

/** "Network error" with a retry button. */
class MedalNetErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        // Inflating with this view as root attaches the layout's views as children, so btnRetry
        // can be found below.
        LayoutInflater.from(context).inflate(R.layout.user_view_medal_net_error, this)
    }

    fun setOnBtnClick(onClick: () -> Unit) {
        // Each call replaces the button's earlier listener.
        findViewById<View>(R.id.btnRetry).setOnClickListener { onClick() }
    }
}
