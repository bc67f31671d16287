/*
 * Declares the Retrofit endpoints that HitchRepo calls. There are four POST calls, each taking its
 * request object as the JSON body and returning a Call that wraps a HiResponse. Every method
 * carries the MustLogin marker, and HitchRepo turns these Calls into suspend results.
 */
package com.cytavel.middle.poi_bundle.manager.model.service

import com.cytavel.middle.poi_bundle.manager.model.api.SetHistoryDestinationRequest
import com.cytavel.middle.poi_bundle.searchaddress.model.PoiCommonAddressResponse
import com.cytavel.middle.poi_bundle.searchaddress.model.api.AddCommonAddressRequest
import com.cytavel.middle.poi_bundle.searchaddress.model.api.PoiCommonAddressRequest
import com.cytavel.middle.poi_bundle.searchaddress.model.api.PoiCommonGrayRequest
import com.cytavel.middle.poi_bundle.searchaddress.model.api.PoiCommonGrayResult
import com.cytavel.networking.http.core.HiResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/**
 * addCommonAddress and setHistoryDestination are typed HiResponse<Any> because their reply payload
 * is not read; HitchRepo hands them back as HiResponse<*>.
 */
interface HitchService {


    /**
     * 获取常用地址列表
     */
    @POST
    @MustLogin
    fun getCommonAddress(@Body request: PoiCommonAddressRequest): Call<HiResponse<PoiCommonAddressResponse>>

    /**
     * 添加常用地址
     */
    @POST
    @MustLogin
    fun addCommonAddress(@Body request: AddCommonAddressRequest): Call<HiResponse<Any>>

    /**
     * 获取常用地址灰度配置
     */
    @POST
    @MustLogin
    fun getConfigAddress(@Body request: PoiCommonGrayRequest): Call<HiResponse<PoiCommonGrayResult>>

    /**
     * 保存历史记录
     */
    @POST
    @MustLogin
    fun setHistoryDestination(@Body request: SetHistoryDestinationRequest): Call<HiResponse<Any>>

}
