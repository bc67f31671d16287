/*
 * Builds and shows the trip-sharing panel. createRouteShareView fills two ShareInfo items from the
 * share config and localized strings and attaches them as handlers. It also sends an SMS itself
 * when type 7 is clicked. shareRoute checks for null input and then forwards to it.
 */
package com.cytavel.eco_middle_business.util

import android.content.Context
import com.talrelia.ckshare.ShareInfo
import com.cytavel.bundlelibrary.share.shareView.sharehandler.ShareCoreHandler
import com.cytavel.eco_middle_business.data.business.security.model.ShareConfigInfo
import com.cytavel.eco_middle_business.widget.RouteShareView
import com.cytavel.majia.R
import org.jetbrains.anko.sendSMS

/**
 * @param businessType 1 为乘客
 */
fun createRouteShareView(
        context: Context,
        shareConfig: ShareConfigInfo,
        businessType: Int = 2,
        plateNum: String = "",
        driverName: String = "",
        passengerGuid: String = "",
        comeFrom: Int = 0
): RouteShareView{
    // businessType 1 puts the plate number and driver name in the title; any other value uses only
    // the plate number.
    var wxTitle = when (businessType) {
        1 -> context.getString(R.string.eco_passenger_share_wx_title, plateNum, driverName)
        else -> context.getString(R.string.eco_driver_share_wx_title, plateNum)
    }
    var wxContent = context.getString(R.string.eco_share_wx_content)

    val img = shareConfig.picture
    val url = shareConfig.originDomain

    // The two items differ only in shareType, so both entries share the same title, text, image
    // and link.
    val wxSessionItem = ShareInfo().apply {
        shareType = 1100
        title = wxTitle
        desc = wxContent
        imageUrl = img
        shareUrl = url
    }

    val wxTimelineItem = ShareInfo().apply {
        shareType = 1001
        title = wxTitle
        desc = wxContent
        imageUrl = img
        shareUrl = url
    }
    val share = RouteShareView(context)
    share.setShareType(listOf(1, 7, 3))
    share.addShareItemHandler(ShareCoreHandler(context, wxSessionItem))
    share.addShareItemHandler(ShareCoreHandler(context, wxTimelineItem))

    share.setOnShareClickListener { type, currentIndex ->
        share.dismiss()
        var content = when(businessType){
            1 -> context.getString(R.string.eco_passenger_share_sms_title, plateNum, driverName, shareConfig.domain)
            else -> context.getString(R.string.eco_driver_share_sms_title, plateNum, shareConfig.domain)
        }

        // 7 为短信分享
        when(type){
            7 -> {
                // The recipient is left empty, and the body carries the plate number and
                // shareConfig.domain rather than the originDomain link.
                context.sendSMS("", content)
            }
        }
    }
    var shareView = share.show()
    return shareView
}

/** 分享行程：以行程的分享配置打开分享面板（userType 1 为乘客）；没有 context（页面已离开）或分享配置时不打开 */
fun shareRoute(
        context: Context?,
        config: ShareConfigInfo?,
        userType: Int,
        carNo: String,
        driverModel: String = "",
        journeyId: String = "",
        journeyStatus: Int = 0
): RouteShareView? {
    if (context == null || config == null) return null
    // Arguments map by position: userType to businessType, carNo to plateNum, driverModel to
    // driverName and journeyId to passengerGuid, while comeFrom keeps 0.
    return createRouteShareView(context, config, userType, carNo, driverModel, journeyId)
}
