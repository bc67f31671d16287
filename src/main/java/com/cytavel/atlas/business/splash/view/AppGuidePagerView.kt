/*
 * Shows caller-supplied guide pages in a ViewPager, together with a page indicator and a skip
 * button that is hidden on the last page. The constructor inflates the layout and builds the pager
 * over an empty list. setGuidViews swaps in the pages and runs initViewPager again, which rebuilds
 * the adapter, listener, offscreen limit and indicator size. Each page selection updates the skip
 * button, sends a UbtUtil expose event with a one-based page number and moves the indicator. Skip
 * clicks go to the callback set through setGuidPagerCallback.
 */
package com.cytavel.atlas.business.splash.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.majia.R

class AppGuidePagerView : FrameLayout {

    private lateinit var viewPager: ViewPager
    private lateinit var indicator: GuideIndicator
    private lateinit var mMenuSkip: TextView
    private var guidPageCallback: GuidPageCallback? = null
    /**
     * The adapter reads this list on every call, so setGuidViews replaces it and then builds a new
     * adapter to pick up the new count.
     */
    private var mViews: List<View> = listOf()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.app_layout_guid_view_pager, this)
        viewPager = findViewById(R.id.view_pager)
        indicator = findViewById(R.id.indicator)
        mMenuSkip = findViewById(R.id.tv_skip)
        mMenuSkip.setOnClickListener {
            guidPageCallback?.onMenuSkipClick()
        }
        initViewPager()
    }

    private fun initViewPager() {
        viewPager.adapter = object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // The page views stay in mViews, so removing one here does not discard it;
                // instantiateItem later adds the same instance back.
                container.removeView(mViews[position])
            }

            override fun getCount(): Int = mViews.size

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(mViews[position])
                return mViews[position]
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // Each page's key object is its own view, so identity equality pairs them.
                return view == `object`
            }
        }
        // Clearing first stops repeated initViewPager calls from stacking listeners, which would
        // otherwise send the expose event more than once per selection.
        viewPager.clearOnPageChangeListeners()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // With 3 pages, position 2 hides the skip button, while positions 0 and 1 show it.
                mMenuSkip.visibility = if (position == mViews.size - 1) View.GONE else View.VISIBLE
                UbtUtil.addPlatformExposeEvent(
                        "guid_page",
                        "guide_sub_page",
                        (position + 1).toString(),
                        1
                )
                indicator.setSelect(position)
            }

        })
        // The limit equals the page count, so every page stays attached once created.
        viewPager.offscreenPageLimit = mViews.size
        indicator.setSize(mViews.size)
        // onPageSelected does not fire for the initial page, so visibility is set here from
        // currentItem; with an empty list, size - 1 is -1 and skip stays visible.
        mMenuSkip.visibility = if (viewPager.currentItem == mViews.size - 1) View.GONE else View.VISIBLE
    }

    fun setGuidPagerCallback(guidPageCallback: GuidPageCallback?) {
        this.guidPageCallback = guidPageCallback
    }


    fun setGuidViews(guidViews: List<View>) {
        // An empty list is ignored and the previous pages stay in place.
        if (guidViews.isEmpty()) {
            return
        }
        mViews = guidViews
        initViewPager()
    }


    interface GuidPageCallback {
        fun onMenuSkipClick()
    }

}
