/*
 * Points the list adapter library's load-more footer at the coupon layout and at its loading,
 * failed and ended views.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.view

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.cytavel.majia.R

/** The coupon lists' paging row. */
class CouponLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.user_view_coupon_load_more
    override fun getLoadingViewId(): Int = R.id.load_more_loading_view
    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view
    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
