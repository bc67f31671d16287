package com.cytavel.ads.dataservice.datafetcher.request

import com.cytavel.ads.base.http.request.ApiModelFieldAutoWire
import com.cytavel.ads.base.http.request.info.AppInfo
import com.cytavel.ads.base.http.request.info.GeoInfo
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Asks the ad server for the creatives of [impIds]; [extras] holds each unit's own parameters. */
@ActionValue("marketing.ad.fetch")
class HBAdRequest(val extras: Map<String, Any?>, vararg adUnitId: String) : BaseApiModel() {
    val impIds: List<String> = adUnitId.toList()
    val app: AppInfo? = ApiModelFieldAutoWire.appInfo
    val geo: GeoInfo? = try { AdsUtil.adsConfig.getGpsInfo() } catch (e: Exception) { null }
}
