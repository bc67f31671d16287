/*
 * Passes scroll events from registered RecyclerViews to one shared OnScrollListener, together with
 * whether a given ad view is currently attached as a child. setRecyclerView registers a
 * RecyclerView once and hooks up child-attach and scroll callbacks on it. addScrollListener then
 * sets the shared listener, but only when called with a registered RecyclerView. Because only one
 * listener is held, setting or clearing it through any registered RecyclerView affects the events
 * from all of them.
 */
package com.cytavel.pegasus.ecommerce.view.banner.helper

import android.view.View
import java.util.Collections
import java.util.WeakHashMap
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ads.base.BaseAdView

object RecyclerViewScrollListenerHelper {

    internal var mOnScrollListener: OnScrollListener? = null

    abstract class OnScrollListener {
        /**
         * 和 RecyclerView.OnScrollListener 的 onScrollStateChanged 一致
         *
         * @param recyclerView Recycler 本身
         * @param isVisibie   判断 【该 ViewPager 】在屏幕上的可视情况，在 ViewPager 可见时，再做切换
         * @param scrollState 本次回调的 滚动状态
         */
        open fun onScrollStateChanged(
            recyclerView: RecyclerView,
            @Suppress("UNUSED_PARAMETER") isVisibie: Boolean,
            scrollState: Int
        ) {
        }

        /**
         * 和 RecyclerView.OnScrollListener 的 onScrolled 一致，同 onScrollStateChanged
         *
         * @param recyclerView Recycler 本身
         * @param dx 同上
         * @param dy 同上
         */
        open fun onScroll(
            recyclerView: RecyclerView,
            @Suppress("UNUSED_PARAMETER") dx: Int,
            @Suppress("UNUSED_PARAMETER") dy: Int
        ) {
        }
    }

    /**
     * Backed by a WeakHashMap, so registering a RecyclerView does not keep it alive; the set only
     * guards against hooking the same view twice.
     */
    private var recyclerViewHashSet: MutableSet<RecyclerView> =
        Collections.newSetFromMap(WeakHashMap<RecyclerView, Boolean>())

    private fun addListener(recyclerView: RecyclerView, baseAdView: BaseAdView) {
        // Each registration has its own flag, shared by both callbacks below; it starts false and
        // changes only when the ad view itself is attached or detached as a direct child.
        var isLocalVisibleScrolled = false
        recyclerView.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                if (baseAdView == view) {
                    isLocalVisibleScrolled = true
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                if (baseAdView == view) {
                    isLocalVisibleScrolled = false
                }
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Events are forwarded only while a listener is set; with none set they are
                // dropped.
                mOnScrollListener?.onScrollStateChanged(recyclerView, isLocalVisibleScrolled, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mOnScrollListener?.onScroll(recyclerView, dx, dy)
            }
        })

    }

    /**
     * 设置滚动回调
     */
    fun addScrollListener(recyclerView: RecyclerView?,onScrollListener: OnScrollListener){
        if (recyclerView==null) return
        // An unregistered RecyclerView leaves the current listener unchanged.
        if (recyclerViewHashSet.contains(recyclerView))
            this.mOnScrollListener=onScrollListener
    }

    /**
     * 删除 onScrollListener
     */
    fun removeScrollListener(recyclerView: RecyclerView?){
        if (recyclerView==null) return
        if (recyclerViewHashSet.contains(recyclerView))
            // This clears the one shared listener, so events stop for every registered
            // RecyclerView, not just this one.
            this.mOnScrollListener=null
    }

    /**
     * 对 recyclerView 添加必要的 监听回调，并保存下来
     *
     * @param recyclerView 需要设置对应回调的 RecyclerView
     */
    fun setRecyclerView(recyclerView: RecyclerView, baseAdView: BaseAdView) {
        if (recyclerViewHashSet.contains(recyclerView))return
        recyclerViewHashSet.add(recyclerView)
        addListener(recyclerView, baseAdView)
    }
}
