/*
 * Builds NewPayTypeListRequest objects for the pay type list from three entry points. Each one
 * sets the business type, scene and SDK version. When there is exactly one order, its guid becomes
 * waitPayGuid; otherwise every guid goes into voucherNos. The entry points differ in where
 * location codes come from, whether defaultChannelSetting becomes extraInfos, and whether Alipay
 * installation is checked. getRequestByOldStandardCashier also sets checkPayListInProgress on
 * PayHolderCenter as a side effect.
 */
package com.cytavel.allpay.paycomponent

import android.app.Activity
import android.content.Context

import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.paycomponent.model.api.NewPayTypeListRequest
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.utils.SystemUtils

import kotlin.jvm.JvmStatic

/**
 * 构建请求支付列表请求需要的方法
 */
object PayTypeListRequestHelper {
    /**
     * Sent as currentSdkVersion in every request built here.
     */
    private const val CURRENT_SDK_VERSION = "1.9.0"

    /**
     * 从旧版收银台构建请求请求新版收银台参数
     * 兼容旧版收银台
     */
    @JvmStatic
    fun getRequestByOldStandardCashier(
        context: Activity,
        businessType: String? = "",
        adCode: String? = "",
        cityCode: String? = "",
        businessScene: String? = "",
        payList: List<OrderInfoBean>,
        defaultChannelSetting: String? = ""
    ): NewPayTypeListRequest {
        // Blank adCode or cityCode falls back to the location in the app config, and then to "".
        val payTypeListRequest = NewPayTypeListRequest()
        payTypeListRequest.businessType = businessType
        // adCode、cityCode 为空时使用定位信息中的值
        payTypeListRequest.adCode =
            if (adCode.isNullOrBlank()) InitDataHolder.appConfig?.locationInfo?.adcode
                ?: "" else adCode
        payTypeListRequest.cityCode =
            if (cityCode.isNullOrBlank()) InitDataHolder.appConfig?.locationInfo?.cityCode
                ?: "" else cityCode
        payTypeListRequest.scene = businessScene
        payTypeListRequest.currentSdkVersion = CURRENT_SDK_VERSION
        var voucherNos: MutableList<String>? = null
        // With one order, both guid and orderId are set. Otherwise, including an empty list,
        // voucherNos gets every guid; for example, two orders give [guidA, guidB] and leave
        // waitPayGuid unset.
        if (payList.size == 1) {
            payTypeListRequest.waitPayGuid = payList[0].guid
            payTypeListRequest.orderId = payList[0].orderId
        } else {
            if (voucherNos == null) {
                voucherNos = ArrayList(payList.size)
            }
            for (orderInfo in payList) {
                voucherNos.add(orderInfo.guid)
            }
            payTypeListRequest.voucherNos = voucherNos
        }
        // A null or blank setting leaves extraInfos unset; any other value is converted by
        // PayChannelDataTransfer.
        defaultChannelSetting?.let {
            if (it.isNotBlank())
                payTypeListRequest.extraInfos =
                    PayChannelDataTransfer.getPayChannelRequestExtraData(it)
        }
        // This flag is set on the shared PayHolderCenter each time this builder runs, before the
        // request is returned.
        PayHolderCenter.getInstance().checkPayListInProgress = true
        val isAliPayInstall = SystemUtils.isAliPayInstall(context)
        // The install state is sent as the string "1" or "0", not as a boolean.
        payTypeListRequest.alipayInstallFlag = if (isAliPayInstall) "1" else "0"
        return payTypeListRequest
    }

    /**
     * Used by agent callers. adCode and cityCode are passed through with no location fallback,
     * orderId comes only from the argument, and extraInfos is never set.
     */
    @JvmStatic
    fun getRequestByAgent(
        context: Context?,
        businessType: String? = "",
        adCode: String? = "",
        cityCode: String? = "",
        businessScene: String? = "",
        payList: List<OrderInfoBean>,
        waitPayGuid: String = "",
        orderId: String = "",
        checkAliInstall: Boolean = false
    ): NewPayTypeListRequest {
        val payTypeListRequest = NewPayTypeListRequest()
        payTypeListRequest.adCode = adCode
        payTypeListRequest.cityCode = cityCode
        payTypeListRequest.businessType = businessType
        payTypeListRequest.scene = businessScene
        payTypeListRequest.currentSdkVersion = CURRENT_SDK_VERSION
        // Empty waitPayGuid and orderId arguments leave those fields untouched.
        if (waitPayGuid.isNotEmpty()) {
            payTypeListRequest.waitPayGuid = waitPayGuid
        }
        if (orderId.isNotEmpty()) {
            payTypeListRequest.orderId = orderId
        }
        var voucherNos: MutableList<String>? = null
        // A single order overrides any waitPayGuid argument. For example, an argument "A" with one
        // order whose guid is "B" sends "B".
        if (payList.size == 1) {
            payTypeListRequest.waitPayGuid = payList[0].guid
        } else {
            if (voucherNos == null) {
                voucherNos = ArrayList(payList.size)
            }
            for (orderInfo in payList) {
                voucherNos.add(orderInfo.guid)
            }
            payTypeListRequest.voucherNos = voucherNos
        }
        // Without checkAliInstall, alipayInstallFlag keeps the request's default, and the nullable
        // context is not used.
        if (checkAliInstall) {
            val isAliPayInstall = SystemUtils.isAliPayInstall(context)
            payTypeListRequest.alipayInstallFlag = if (isAliPayInstall) "1" else "0"
        }
        return payTypeListRequest
    }

    /**
     * adCode and cityCode always come from the app config's location and stay null when it is
     * missing. useClientBizType is passed through unchanged.
     */
    @JvmStatic
    fun getRequestByPayChannelView(
        context: Context,
        businessType: String? = "",
        businessScene: String? = "",
        orderList: List<OrderInfoBean>,
        defaultChannelSetting: String? = "",//扩展参数，若该字段有值,则使用此字段数据
        useClientBizType: String? = "N" // 是否使用前面传递的businessType调用支付列表。Y使用，N，默认不使用。
    ): NewPayTypeListRequest {
        val payTypeListRequest = NewPayTypeListRequest()
        payTypeListRequest.useClientBizType = useClientBizType
        payTypeListRequest.businessType = businessType
        payTypeListRequest.adCode = InitDataHolder.appConfig?.locationInfo?.adcode
        payTypeListRequest.cityCode = InitDataHolder.appConfig?.locationInfo?.cityCode
        payTypeListRequest.scene = businessScene
        payTypeListRequest.currentSdkVersion = CURRENT_SDK_VERSION

        val size = orderList.size
        // An empty orderList takes the else branch and sends an empty voucherNos list.
        if (size == 1) {
            payTypeListRequest.waitPayGuid = orderList[0].guid
            payTypeListRequest.orderId = orderList[0].orderId
        } else {
            val guids = ArrayList<String>(orderList.size)
            for (orderInfo in orderList) {
                guids.add(orderInfo.guid)
            }
            payTypeListRequest.voucherNos = guids
        }
        defaultChannelSetting?.let {
            if (it.isNotBlank()) {
                payTypeListRequest.extraInfos = PayChannelDataTransfer.getPayChannelRequestExtraData(it)
            }
        }
        // Unlike getRequestByAgent, this builder always checks whether Alipay is installed.
        val isAliPayInstall = SystemUtils.isAliPayInstall(context)
        payTypeListRequest.alipayInstallFlag = if (isAliPayInstall) "1" else "0"
        return payTypeListRequest
    }

}
