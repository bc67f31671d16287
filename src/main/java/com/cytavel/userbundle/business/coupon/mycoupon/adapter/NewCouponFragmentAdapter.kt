/*
 * setData replaces the tabs and the validity flag, drops the cached pages, bumps a generation
 * counter, and notifies the pager. Together, getItemId and getItemPosition make
 * FragmentPagerAdapter build new fragments after each setData instead of reusing old ones by tag.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.cytavel.userbundle.business.coupon.mycoupon.fragment.NewCouponContainerFragment
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponTabItem
import com.cytavel.userbundle.config.WalletGlobalConfig

/**
 * One coupon list page a tab. Pages are made once a position and kept, so getItem hands back the
 * page the pager shows.
 */
class NewCouponFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private var tabs: List<CouponTabItem> = emptyList()
    private var valid = true
    /**
     * Cache keyed by position, filled on demand by getItem and emptied on each setData.
     */
    private val pages = HashMap<Int, Fragment>()
    private var generation = 0L

    fun setData(tabs: List<CouponTabItem>, valid: Boolean) {
        this.tabs = tabs
        this.valid = valid
        pages.clear()
        generation++
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = pages.getOrPut(position) {
        NewCouponContainerFragment.newInstance(WalletGlobalConfig.DEFAULT_COUPON_STATUS, tabs[position], valid, position)
    }

    /**
     * The generation goes in the high 32 bits and the position in the low 32 bits. For example,
     * generation 2 and position 3 give 0x200000003. The id changes after every setData, so the
     * fragment tag changes too and old fragments are not reattached.
     */
    override fun getItemId(position: Int): Long = (generation shl 32) or position.toLong()

    /**
     * POSITION_NONE makes the pager drop and re-request every page on each notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence? = tabs[position].couponTabName
}
