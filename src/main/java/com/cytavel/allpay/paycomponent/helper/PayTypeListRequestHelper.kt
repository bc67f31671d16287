/*
 * Builds NewPayTypeListRequest objects for the pay-type list endpoint and sends the standard
 * cashier variant. Each builder fills the common fields (business type, location codes, scene, SDK
 * version and action origin). Orders are encoded the same way in every builder: a single order
 * goes by its guid as waitPayGuid, and several go as a voucherNos list of guids. The builders
 * differ in where location codes come from and in when the Alipay install flag is set.
 * requestPayTypeList converts a StandardCashierRequest through buildActivityRequest, runs the call
 * on the IO scheduler and delivers results to the given callbacks on the main thread.
 */
package com.cytavel.allpay.paycomponent.helper

import android.app.Activity
import android.content.Context
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.init.PayDataHolder
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.net.PayComponetService
import com.cytavel.allpay.paycomponent.PayChannelDataTransfer
import com.cytavel.allpay.paycomponent.model.api.NewPayTypeListRequest
import com.cytavel.allpay.paycomponent.model.api.StandardCashierRequest
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.utils.SystemUtils
import com.cytavel.networking.http.core.callback.ApiObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PayTypeListRequestHelper {

    /**
     * Builds the standard cashier request. Each location code uses the caller's value when it is
     * non-blank. Otherwise it takes the value from the stored AllPay config's location info, and
     * if that is missing it falls back to an empty string rather than null.
     */
    @JvmStatic
    fun buildActivityRequest(
            context: Activity,
            businessType: String? = "",
            adCode: String? = "",
            cityCode: String? = "",
            scene: String? = "",
            payList: List<OrderInfoBean>,
            extraInfo: String? = ""
    ): NewPayTypeListRequest {
        val request = NewPayTypeListRequest()
        request.businessType = businessType

        val adCodeSetting = if (!adCode.isNullOrBlank()) adCode else InitDataHolder.getAllPayConfig().let {
            it?.getLocationInfo()?.let {
                it.getAdCode()
            }
        } ?: ""
        request.adCode = adCodeSetting

        val cityCodeSetting = if (!cityCode.isNullOrBlank()) cityCode else InitDataHolder.getAllPayConfig().let {
            it?.getLocationInfo()?.let {
                it.getCityCode()
            }
        } ?: ""
        request.cityCode = cityCodeSetting
        request.scene = scene
        request.currentSdkVersion = PayDataHolder.sdkVersion
        request.actionOrigin = "StandardCashier"
        // With exactly one order, both its guid and its orderId are sent. An empty list takes the
        // else branch and sends an empty voucherNos list.
        if (payList.size == 1) {
            request.waitPayGuid = payList[0].guid
            request.orderId = payList[0].orderId
        } else {
            val orderNos = payList.map { order -> order.guid }
            request.voucherNos = orderNos
        }
        if (!extraInfo.isNullOrBlank()) {
            // Only non-blank extraInfo is converted into extraInfos; otherwise the field stays
            // unset.
            request.extraInfos = PayChannelDataTransfer.toExtraInfos(extraInfo)
        }
        // The flag is "1" when Alipay is installed on the device, otherwise "0".
        request.alipayInstallFlag = if (SystemUtils.isAlipayInstalled(context)) "1" else "0"
        return request
    }

    /**
     * Builds the defaulter cashier request. Location codes are passed through exactly as given,
     * with no fallback to the stored config.
     */
    @JvmStatic
    fun buildDefaulterRequest(
            context: Context?,
            businessType: String? = "",
            adCode: String? = "",
            cityCode: String? = "",
            scene: String? = "",
            payList: List<OrderInfoBean>,
            waitPayGuid: String = "",
            orderId: String = "",
            isDebt: Boolean = false
    ): NewPayTypeListRequest {
        val request = NewPayTypeListRequest()
        request.adCode = adCode
        request.cityCode = cityCode
        request.businessType = businessType
        request.scene = scene
        request.currentSdkVersion = PayDataHolder.sdkVersion
        request.actionOrigin = "DefaulterCashier"
        if (waitPayGuid.isNotEmpty())
            request.waitPayGuid = waitPayGuid
        if (orderId.isNotEmpty())
            request.orderId = orderId
        // A single order's guid overrides the waitPayGuid argument set above, but an explicit
        // orderId is kept because this branch does not touch orderId. For example, waitPayGuid
        // "A", orderId "X" and one order with guid "B" sends waitPayGuid "B" and orderId "X".
        if (payList.size == 1) {
            request.waitPayGuid = payList[0].guid
        } else {
            val orderNos = payList.map { order -> order.guid }
            request.voucherNos = orderNos
        }
        // The Alipay install flag is set only for debt requests; for any other request it is left
        // unset.
        if (isDebt)
            request.alipayInstallFlag = if (SystemUtils.isAlipayInstalled(context)) "1" else "0"
        return request
    }

    /**
     * 普通的聚合收银台请求
     */
    @JvmStatic
    fun requestPayTypeList(
            context: Activity,
            request: StandardCashierRequest,
            onSuccess: (PayTypeData) -> Unit,
            onFailed: (Int, String?) -> Unit,
            notLoginOrTokenInvalid: () -> Unit
    ) {
        // request.payList must be non-null, because the !! throws NullPointerException before any
        // request is sent. businessScene maps to scene, and defaultChannelSetting maps to
        // extraInfo.
        HelloAllPayNetClient.createService(PayComponetService::class.java)
                .getPayTypeList(
                        buildActivityRequest(
                                context = context,
                                businessType = request.businessType,
                                adCode = request.adCode,
                                cityCode = request.cityCode,
                                scene = request.businessScene,
                                payList = request.payList!!,
                                extraInfo = request.defaultChannelSetting
                        )
                )
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<PayTypeData>() {
                    // Each override calls the ApiObserver base behaviour first, then forwards to
                    // the matching caller callback on the main thread.
                    override fun onApiSuccess(data: PayTypeData) {
                        super.onApiSuccess(data)
                        onSuccess(data)
                    }

                    override fun onApiFailed(errorCode: Int, errorMessage: String?) {
                        super.onApiFailed(errorCode, errorMessage)
                        onFailed(errorCode, errorMessage)
                    }

                    override fun notLoginOrTokenInvalid() {
                        super.notLoginOrTokenInvalid()
                        notLoginOrTokenInvalid.invoke()
                    }
                })
    }

    /**
     * Builds the request for bundle-sale pay lists. Location codes always come from the stored
     * config and stay null when it has no location info. The amount and both bundle-sale flags are
     * copied through as given.
     */
    @JvmStatic
    fun buildBundleRequest(
            context: Context,
            amount: String? = "",
            businessType: String? = "",
            scene: String? = "",
            orderList: List<OrderInfoBean>,
            extraInfo: String? = "",
            useClientBizType: String? = "N",
            hasBundleSaleInfo: String?,
            selectBundleSale: String?
    ): NewPayTypeListRequest {
        val request = NewPayTypeListRequest()
        request.useClientBizType = useClientBizType
        request.businessType = businessType
        request.adCode = InitDataHolder.getAllPayConfig().let {
            it?.getLocationInfo()?.let {
                it.getAdCode()
            }
        }
        request.cityCode = InitDataHolder.getAllPayConfig().let {
            it?.getLocationInfo()?.let {
                it.getCityCode()
            }
        }
        request.scene = scene
        request.currentSdkVersion = PayDataHolder.sdkVersion

        request.hasBundleSaleInfo = hasBundleSaleInfo
        // Uses the same "DefaulterCashier" action origin as buildDefaulterRequest.
        request.actionOrigin = "DefaulterCashier"
        request.amount = amount
        request.selectBundleSale = selectBundleSale
        // Encodes orders the same way as buildActivityRequest: one order sends guid and orderId,
        // several send a voucherNos list of guids.
        if (orderList.size == 1) {
            request.waitPayGuid = orderList[0].guid
            request.orderId = orderList[0].orderId
        } else {
            val orderNos = orderList.map { order -> order.guid }
            request.voucherNos = orderNos
        }
        if (!extraInfo.isNullOrBlank()) {
            request.extraInfos = PayChannelDataTransfer.toExtraInfos(extraInfo)
        }
        request.alipayInstallFlag = if (SystemUtils.isAlipayInstalled(context)) "1" else "0"
        return request
    }

}
