/*
 * Holds an ad configuration filled in at runtime: callers register a location source, a report
 * implementation and a click listener, and the matching getters hand them back. Retrofit is fixed
 * by the constructor, while the OkHttp client is built once on first request and then reused
 * through the inherited client field.
 */
package com.cytavel.ads.config

import com.cytavel.ads.base.http.BaseOkHttpClient
import com.cytavel.ads.base.http.request.info.GeoInfo

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit

class HBAdsConfig(private val retrofit: Retrofit) : BaseAdsConfig() {
    private var hbAdLocationImpl: HBAdLocationImpl? = null
    private var hbAdUbtReport: HBAdUbtReportImpl? = null
    private var clickListener: HBAdClickListener? = null
    override fun getAdUbtReportImpl(): HBAdUbtReportImpl? {
        return hbAdUbtReport
    }

    override fun setAdUbtReportImpl(ubtReportImpl: HBAdUbtReportImpl) {
        this.hbAdUbtReport = ubtReportImpl
    }

    override fun getGpsInfo(): GeoInfo? {
        // A new GeoInfo is built on each call; with no location source set, ad and city stay null
        // and the coordinates fall back to 0.0, so callers get a non-null object either way.
        return GeoInfo().apply {
            ad = hbAdLocationImpl?.adCode
            city = hbAdLocationImpl?.cityCode
            lat = hbAdLocationImpl?.lat ?: 0.0
            lon = hbAdLocationImpl?.lng ?: 0.0
        }
    }

    override fun setLocationImpl(locationImpl: HBAdLocationImpl) {
        this.hbAdLocationImpl = locationImpl
    }

    override fun setOnClickListener(listener: HBAdClickListener) {
        this.clickListener = listener
    }

    override fun getClickListener(): HBAdClickListener? {
        return this.clickListener
    }

    override fun getRetrofit(): Retrofit {
        return retrofit
    }

    override fun initOkHttpClient(vararg interceptors: Interceptor?): OkHttpClient {
        // Interceptors count only on the call that first builds the client; later calls return the
        // stored client and ignore them, and getOKClient shares the same field.
        if (this.client == null)
            this.client = BaseOkHttpClient.create(*interceptors)
        return this.client!!
    }

    /**
     * Builds a client without interceptors only if none exists yet, else returns the one already
     * stored, possibly by initOkHttpClient.
     */
    fun getOKClient(): OkHttpClient {
        if (this.client == null)
            this.client = BaseOkHttpClient.create()
        return this.client!!
    }

}
