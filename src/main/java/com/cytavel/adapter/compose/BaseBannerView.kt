/*
 * Keeps the banner views it produces in a lazily created list; onCreate runs updateBanner, which
 * sends getViews to the banner interface.
 */
package com.cytavel.adapter.compose

import android.view.View

abstract class BaseBannerView : BaseBannerViews() {

    abstract fun createView(): View
    private val listHolder = lazy {
        arrayListOf<View>()
    }
    private val viewList: MutableList<View>
        get() {
            return listHolder.value
        }

    override fun removeView(view: View) {
        viewList.takeIf { it.contains(view) }
            ?.remove(view)
        super.removeView(view)
    }

    override fun getViews(): List<View> {
        // Each call appends one new createView result and returns the whole kept list.
        return viewList.apply {
            add(createView())
        }
    }

    override fun onCreate() {
        super.onCreate()
        updateBanner()
    }
}
