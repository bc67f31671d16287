/*
 * Provides a do-nothing ad configuration: each setter discards its argument and the report,
 * location and click-listener getters return null. Networking comes from a fixed base address and
 * the shared OkHttp factory.
 */
package com.cytavel.ads.config

import com.cytavel.ads.base.http.BaseOkHttpClient
import com.cytavel.ads.base.http.BaseRetrofit
import com.cytavel.ads.base.http.request.info.GeoInfo

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit

/**
 * 默认配置
 */
class DefaultAdsConfig : BaseAdsConfig() {
    override fun getAdUbtReportImpl(): HBAdUbtReportImpl? {
        return null
    }

    override fun setAdUbtReportImpl(ubtReportImpl: HBAdUbtReportImpl) {

    }

    override fun getGpsInfo(): GeoInfo? {
        return null
    }

    override fun setLocationImpl(locationImpl: HBAdLocationImpl) {

    }

    override fun setOnClickListener(listener: HBAdClickListener) {

    }

    override fun getClickListener(): HBAdClickListener? {
        return null
    }

    /**
     * 默认配置地址
     */
    override fun getRetrofit(): Retrofit {
        // The base address is fixed here, whereas HBAdsConfig takes its Retrofit from the caller.
        return BaseRetrofit.create("https://api.adservice.example/api")
    }


    /**
     * A client is built on each call here, unlike HBAdsConfig, which keeps the first one in the
     * inherited client field.
     */
    override fun initOkHttpClient(vararg interceptors: Interceptor?): OkHttpClient {
        return BaseOkHttpClient.create(*interceptors)
    }


}
