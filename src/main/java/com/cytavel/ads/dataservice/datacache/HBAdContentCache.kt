package com.cytavel.ads.dataservice.datacache

import com.cytavel.ads.dataservice.datafetcher.request.HBAdRequest
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.utils.JsonUtils
import com.cytavel.ads.utils.delegate.Preference
import com.cytavel.ads.widget.splash.worker.HBSplashLoadDataWorker

/**
 * The last ads of each ad unit, as JSON in the ads preferences under the unit id, with the
 * "<unit>_hasAdvert" flag the splash worker reads.
 */
object HBAdContentCache {

    fun hasCache(adUnitId: String): Boolean = !syncLoadCacheData(adUnitId)?.creative.isNullOrEmpty()

    fun syncLoadCacheData(adUnitId: String): HBAdSourcesBean? {
        val hasAdv by Preference(adUnitId + HBSplashLoadDataWorker.HASADV_TAG, false)
        if (!hasAdv) return null
        val cache by Preference(adUnitId, "")
        return JsonUtils.fromJson(cache, HBAdSourcesBean::class.java)
    }

    /** The cached ads of the request's units; null when none of them has any. */
    fun contentForRequest(request: HBAdRequest): List<HBAdSourcesBean>? =
        request.impIds.mapNotNull { syncLoadCacheData(it) }.takeIf { it.isNotEmpty() }

    fun removeForRequest(request: HBAdRequest) = request.impIds.forEach { remove(it) }

    fun cacheContents(adLists: List<HBAdSourcesBean>) = adLists.forEach { bean ->
        val unit = bean.impid ?: return@forEach
        var cache by Preference(unit, "")
        var hasAdv by Preference(unit + HBSplashLoadDataWorker.HASADV_TAG, false)
        cache = JsonUtils.toJson(bean)
        hasAdv = true
    }

    private fun remove(adUnitId: String) {
        Preference.clearPreference(adUnitId)
        Preference.clearPreference(adUnitId + HBSplashLoadDataWorker.HASADV_TAG)
    }
}
