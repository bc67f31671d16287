package com.cytavel.userbundle.widget

import com.cytavel.bundlelibrary.business.fragments.BaseFragment

/**
 * A page of a ViewPager: onVisibleChangedWithViewPager hears when the page becomes the one shown
 * (selected, resumed and with its view) and when it stops being it.
 */
abstract class BasePagerFragment : BaseFragment() {
    private var visibleInPager = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        dispatchVisible(isVisibleToUser && isResumed && view != null)
    }

    override fun onResume() {
        super.onResume()
        dispatchVisible(userVisibleHint && view != null)
    }

    override fun onPause() {
        super.onPause()
        dispatchVisible(false)
    }

    private fun dispatchVisible(visible: Boolean) {
        if (visible != visibleInPager) {
            visibleInPager = visible
            onVisibleChangedWithViewPager(visible)
        }
    }

    open fun onVisibleChangedWithViewPager(isVisible: Boolean) {}
}
