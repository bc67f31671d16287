/*
 * Sends every event through UbtUtil under one of two page names: the coupon page or the
 * expired-coupon page. Button taps become platform clicks. Showing a tab becomes a page view, and
 * leaving a tab becomes a custom event. The extra map carries the tab name, the navigation key, or
 * a fixed tab value.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.helper

import com.cytavel.bundlelibrary.ubt.UbtUtil

/** Tracking of the coupon pages: one platform click or page event a user action. */
object NewCouponHelper {
    private const val PAGE = "APP_我的卡券"
    private const val EXPIRED_PAGE = "APP_失效卡券"

    /**
     * With no pairs it sends null instead of an empty map. A null value stays in the map: for
     * example, onTabClick(null) sends {tabName=null}.
     */
    private fun click(button: String, vararg info: Pair<String, Any?>) =
        UbtUtil.addPlatformClickBtn(PAGE, button, if (info.isEmpty()) null else mapOf(*info))

    fun onMoreIconClick() = click("APP_我的卡券_更多")
    fun onExpiredCouponsClick() = click("APP_我的卡券_失效卡券")
    fun onCouponRulesClick() = click("APP_我的卡券_卡券规则")
    fun onGrantTimeSortClick() = click("APP_我的卡券_最近获得")
    fun onExpireTimeSortClick() = click("APP_我的卡券_即将到期")
    fun onFreeCouponFilterClick() = click("APP_我的卡券_免费券")
    fun onBuyCouponFilterClick() = click("APP_我的卡券_补差价券")
    fun onFilterClick() = click("APP_我的卡券_筛选")
    fun onTabClick(tabName: String?) = click("APP_我的卡券_标签", "tabName" to tabName)
    fun onExpiredCouponClick(tabName: String?) = click("APP_我的卡券_查看失效券", "tabName" to tabName)
    fun onBuyCouponClick(tabName: String?) = click("APP_我的卡券_去购券", "tabName" to tabName)
    fun onBottomButtonClicked(key: String?) = click("APP_我的卡券_底部按钮", "navigationKey" to key)

    /**
     * Unlike click, these two always send a map, even when tabName is null.
     */
    fun onTabShow(tabName: String?) = UbtUtil.addPlatformPageView(PAGE, mapOf("tabName" to tabName))
    fun onTabHide(tabName: String?) = UbtUtil.addPlatformCustomEvent("APP_我的卡券_离开标签", mapOf("tabName" to tabName))

    fun onInvalidCouponTabClick() = UbtUtil.addPlatformClickBtn(EXPIRED_PAGE, "APP_失效卡券_已失效", null)
    fun onUsedCouponTabClick() = UbtUtil.addPlatformClickBtn(EXPIRED_PAGE, "APP_失效卡券_已使用", null)
    /**
     * The expired page's two tabs are told apart by a fixed tab value, either invalid or used.
     */
    fun onInvalidCouponTabShow() = UbtUtil.addPlatformPageView(EXPIRED_PAGE, mapOf("tab" to "invalid"))
    fun onUsedCouponTabShow() = UbtUtil.addPlatformPageView(EXPIRED_PAGE, mapOf("tab" to "used"))
}
