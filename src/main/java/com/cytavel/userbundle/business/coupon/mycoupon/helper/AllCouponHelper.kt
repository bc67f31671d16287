package com.cytavel.userbundle.business.coupon.mycoupon.helper

import android.content.Context
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.bundlelibrary.ubt.UbtUtil

/**
 * The all-coupon list (every coupon grouped by business) is an A/B experiment: its "B" version
 * turns the all-coupon tab into that list and makes the coupon taps tracked by business instead
 * of by tab. Tracking: one platform click a tap, with the coupon's place (from 1).
 */
object AllCouponHelper {
    private const val EXPERIMENT = "user_coupon_all_list"
    private const val PAGE = "APP_我的卡券"

    private fun inExperiment(context: Context?) =
        CytaVelAbTest.getInstance().getExperiment(context, EXPERIMENT, "A").versionID == "B"

    fun isAllCouponEnabled(context: Context?) = inExperiment(context)

    fun isNeedRequestNewParam(context: Context?) = inExperiment(context)

    private fun click(button: String, index: Int?, businessIndex: Int?, tabName: String?, businessName: String?) =
        UbtUtil.addPlatformClickBtn(PAGE, button, mapOf(
            "content_rank" to index, "business_rank" to businessIndex, "tabName" to tabName, "businessName" to businessName
        ).filterValues { it != null })

    fun trackCouponClick(index: Int?, businessIndex: Int?, tabName: String?, businessName: String?) =
        click("APP_我的卡券_券", index, businessIndex, tabName, businessName)

    fun trackGoToUseClick(index: Int?, businessIndex: Int?, tabName: String?, businessName: String?) =
        click("APP_我的卡券_去使用", index, businessIndex, tabName, businessName)

    fun clickCouponTitleByBusiness(index: Int?, businessIndex: Int?, businessName: String?, tabName: String?) =
        trackCouponClick(index, businessIndex, tabName, businessName)

    fun clickGoToUseByBusiness(index: Int?, businessIndex: Int?, businessName: String?, tabName: String?) =
        trackGoToUseClick(index, businessIndex, tabName, businessName)

    fun clickCouponTitleByTab(index: Int?, tabName: String?) = trackCouponClick(index, null, tabName, null)

    fun clickGoToUseByTab(index: Int?, tabName: String?) = trackGoToUseClick(index, null, tabName, null)

    fun onShowMoreClick(businessName: String?) = click("APP_我的卡券_查看更多", null, null, null, businessName)

    fun onRuleExpandClick(expanded: Boolean) = UbtUtil.addPlatformClickBtn(PAGE, "APP_我的卡券_规则", mapOf("expand" to expanded))
}
