/*
 * AdsConfig pairs setters and getters for the tracking reporter and the click listener. Location
 * goes in as an HBAdLocationImpl and comes back out as a GeoInfo.
 */
package com.cytavel.ads.config

import com.cytavel.ads.base.http.request.info.GeoInfo

interface AdsConfig {
    fun getAdUbtReportImpl(): HBAdUbtReportImpl?
    fun setAdUbtReportImpl(ubtReportImpl: HBAdUbtReportImpl)
    /**
     * HBAdRequest catches an exception thrown here and then sends no geo.
     */
    fun getGpsInfo(): GeoInfo?
    fun setLocationImpl(locationImpl: HBAdLocationImpl)
    fun setOnClickListener(listener: HBAdClickListener)
    fun getClickListener(): HBAdClickListener?
}

/** Opens an ad's landing link. */
interface HBAdClickListener {
    fun onClick(context: android.content.Context, url: String)
}

/** Sends the ad views' tracking events. */
abstract class HBAdUbtReportImpl {
    abstract fun addAdViewClickEvent(pageId: String?, buttonName: String?, businessInfo: java.util.HashMap<String, String>?)
    abstract fun addAdViewExceptionEvent(businessInfo: java.util.HashMap<String, String>?)
    abstract fun addAdViewModelExposeEvent(pageId: String?, modelId: String?, businessInfo: java.util.HashMap<String, String>?)
}
