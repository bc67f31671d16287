/*
 * Wraps the hitch service calls as suspend functions. Each method builds or forwards a request
 * body, sends it through PoiNetClient.hitchService and suspends until the HiResponse arrives.
 * Three of the four calls go through awaitWithCallback with checkLogin set to true and pass the
 * optional ApiCallback along. loadAddressGray uses plain await, so it passes neither a callback
 * nor a login check.
 */
package com.cytavel.middle.poi_bundle.manager.model.repo

import com.blankj.utilcode.util.GsonUtils
import com.cytavel.middle.poi_bundle.manager.model.PoiNetClient
import com.cytavel.middle.poi_bundle.manager.model.api.SetHistoryDestinationRequest
import com.cytavel.middle.poi_bundle.searchaddress.model.HistoryDestinationInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.PoiCommonAddressInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.PoiCommonAddressResponse
import com.cytavel.middle.poi_bundle.searchaddress.model.api.AddCommonAddressRequest
import com.cytavel.middle.poi_bundle.searchaddress.model.api.PoiCommonAddressRequest
import com.cytavel.middle.poi_bundle.searchaddress.model.api.PoiCommonGrayRequest
import com.cytavel.middle.poi_bundle.searchaddress.model.api.PoiCommonGrayResult
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.networking.http.core.awaitWithCallback
import com.cytavel.networking.http.core.callback.ApiCallback

import java.util.ArrayList

object HitchRepo{

    /**
     * 获取常用地址
     */
    suspend fun getCommonAddress(
        request: PoiCommonAddressRequest,
        callback: ApiCallback? = null
    ): HiResponse<PoiCommonAddressResponse> {
        return PoiNetClient.hitchService.getCommonAddress(request).awaitWithCallback(callback, checkLogin = true)
    }

    /**
     * 添加常用地址
     */
    suspend fun addCommonAddress(
        addressType: Int,
        info: PoiCommonAddressInfo,
        callback: ApiCallback? = null
    ): HiResponse<*> {
        // addressType and info are copied onto a new AddCommonAddressRequest, so callers pass
        // plain values instead of building the body themselves.
        val request = AddCommonAddressRequest().apply {
            this.addressType = addressType
            this.address = info
        }
        return PoiNetClient.hitchService.addCommonAddress(request).awaitWithCallback(callback, checkLogin = true)
    }

    /**
     * 获取常用地址灰度配置
     */
    suspend fun loadAddressGray(): HiResponse<PoiCommonGrayResult> {
        val request = PoiCommonGrayRequest()
        return PoiNetClient.hitchService.getConfigAddress(request).await()
    }

    /**
     * 设置历史记录
     */
    suspend fun setHistoryDestination(
        historyDestinationInfo: ArrayList<HistoryDestinationInfo> = arrayListOf(),
        businessName: String? = "0",
        callback: ApiCallback? = null): HiResponse<*> {
        val request = SetHistoryDestinationRequest().apply {
            // scene and roleType are always sent as 0; only the destination list and businessType
            // change from call to call.
            this.scene = 0
            this.roleType = 0
            // The list is sent as a Gson JSON string rather than as a nested object. With the
            // default empty list, the string is "[]".
            this.data = GsonUtils.toJson(historyDestinationInfo)
            // businessName defaults to "0", may be null and is assigned without any check.
            this.businessType = businessName
        }
        return PoiNetClient.hitchService.setHistoryDestination(request).awaitWithCallback(callback, checkLogin = true)
    }

}
