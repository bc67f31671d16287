/*
 * Fetches ad content for ad unit ids by a chosen tactic, reading the cache, the network, or
 * partner-supplied placeholder data. loadAds picks the source; network results are filtered to the
 * requested ids, preformatted and, when caching is on, stored. tactics wraps loadAds for one unit
 * and records why it yielded nothing in a concurrent map, which redisConfigNetwork later consumes
 * and reports to a listener.
 */
package com.cytavel.ads.dataservice

import com.cytavel.ads.base.AdExceptionListener
import com.cytavel.ads.base.viewmodel.BaseRepository
import com.cytavel.ads.dataservice.datacache.HBAdContentCache
import com.cytavel.ads.dataservice.datafetcher.HBAdContentFetcher
import com.cytavel.ads.dataservice.datafetcher.request.HBAdRequest
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.imodeladapter.HBModelAdapterManager
import com.cytavel.networking.http.core.HiResponse

/**
 * 数据请求处理接口
 */
object AdsRepository : BaseRepository() {
    /**
     * 服务策略
     */
    suspend fun loadAds(
        tactics: Tactics,
        openCache: Boolean,
        extras: Map<String, Any?>,
        partnerData: HBAdSourcesBean? = null,
        vararg adUnitId: String
    ): HiResponse<HBAdContent?>? {
        val request = HBAdRequest(extras, *adUnitId)
        // ReadCacheAndNet reaches the network only when the cache gives null; ReadNetAndCache
        // behaves the same as ReadNet, and PRECACHE and PRELOAD only read the cache.
        return when (tactics) {
            //读取缓存
            Tactics.ReadCache, Tactics.PRECACHE, Tactics.PRELOAD -> getCacheAdsData(request)
            //读取网络-读取缓存
            Tactics.ReadNetAndCache,
            Tactics.ReadNet -> getNetAdsData(request, openCache)
            //先读取缓存，无数据读取网络
            Tactics.ReadCacheAndNet -> getCacheAdsData(request) ?: getNetAdsData(request, openCache)
            //仅适合三方广告
            Tactics.ReadPartner -> getPlaceholderData(request, partnerData)
        }
    }

    /**
     * Keyed by ad unit id; each entry is the code and message of that unit's last empty load, kept
     * until redisConfigNetwork removes it.
     */
    private val lastFailure = java.util.concurrent.ConcurrentHashMap<String, Pair<Int, String?>>()

    fun getCache(adUnitId: String): HBAdSourcesBean? = syncLoadCacheData(adUnitId)

    /**
     * Loads [adUnitId]'s ads by [tactics] (cache, then network, when partner data failed) and
     * returns them; null when no creative came, the failure kept for [redisConfigNetwork].
     */
    suspend fun tactics(
        adUnitId: String,
        tactics: Tactics,
        isPartnerFailure: Boolean,
        extras: Map<String, Any?>? = null
    ): HBAdSourcesBean? {
        // After a partner failure the requested tactic is replaced by cache-then-network; caching
        // is switched on for every call made here.
        val response = loadAds(
            if (isPartnerFailure) Tactics.ReadCacheAndNet else tactics, true, extras ?: emptyMap(), null, adUnitId
        )
        // Only a bean whose impid matches this unit and that has at least one creative counts as
        // an ad.
        val bean = response?.data?.adm?.firstOrNull { it.impid == adUnitId }
        if (bean != null && !bean.creative.isNullOrEmpty()) return bean
        // A null or successful response still means no ad and is stored as code 1; a failed one
        // keeps its own code, e.g. code 500 with a null msg is stored as 500 with an empty
        // message.
        lastFailure[adUnitId] = if (response == null || response.isSuccess) 1 to "no ad" else response.code to (response.msg ?: "")
        return null
    }

    /** Tells [listener] why the last load of [adUnitId] brought no ad. */
    fun redisConfigNetwork(adUnitId: String, listener: AdExceptionListener?, params: Map<String, Any?>?) {
        // Removing the entry makes each failure report once; a second call, or a unit never
        // loaded, falls back to code 1 and "no ad".
        val (code, msg) = lastFailure.remove(adUnitId) ?: (1 to "no ad")
        listener?.onExceptionListener(code, msg ?: "")
    }

    fun hasCache(adUnitId: String?): Boolean {
        // Null or blank ids return false without consulting the cache.
        if (adUnitId.isNullOrBlank()) return false
        return HBAdContentCache.hasCache(adUnitId)
    }

    fun syncLoadCacheData(adUnitId: String?): HBAdSourcesBean? {
        if (adUnitId.isNullOrBlank()) return null
        return HBAdContentCache.syncLoadCacheData(adUnitId)
    }


    /**
     * 获取缓存-广告
     */
    private suspend fun getCacheAdsData(request: HBAdRequest): HiResponse<HBAdContent?>? {
        // A null or empty cache result becomes null, which lets ReadCacheAndNet fall back to the
        // network; otherwise the list is wrapped with code 0 and an empty message.
        return HBAdContentCache.contentForRequest(request)?.let {
            if (it.isNullOrEmpty()) null else HiResponse(
                0, "", HBAdContent(it)
            )
        }
    }

    /**
     * 拉取网络-广告
     */
    private suspend fun getNetAdsData(
        request: HBAdRequest,
        openCache: Boolean
    ): HiResponse<HBAdContent?>? {
        var data: HiResponse<HBAdContent?>? = null
        var adLists: List<HBAdSourcesBean>? = null
        try {
            // A null fetch returns null at once; an unsuccessful response is returned without
            // filtering or touching the cache.
            data = HBAdContentFetcher.fetchRequest(request) ?: return null
            if (!data.isSuccess()) return data
            // Drops units the server sent that were not requested; if none remain, the request's
            // cache entries are cleared when caching is on, and the response is returned as
            // fetched.
            adLists = data.data?.adm?.filter { request.impIds.contains(it.impid) }
            if (adLists.isNullOrEmpty()) {
                if (openCache) HBAdContentCache.removeForRequest(request)
                return data
            }
            // Preformatting changes each creative in place and the list map builds is discarded;
            // only the filtered units are cached, while the returned response keeps the server's
            // full list.
            adLists.forEach { it.creative?.map { preFormat(it) } }
            if (openCache) HBAdContentCache.cacheContents(adLists)
        } catch (ex: Exception) {
            // Any exception is printed and swallowed; data then holds whatever was fetched before
            // it, or null if the fetch itself threw.
            ex.printStackTrace()
        }

        return data
    }

    /**
     * 直接使用占位数据
     */
    private suspend fun getPlaceholderData(
        request: HBAdRequest,
        placeholderData: HBAdSourcesBean?
    ): HiResponse<HBAdContent?>? {
        // Null partner data yields null; otherwise its creatives are preformatted in place and it
        // becomes the only entry of a response with code 0.
        return placeholderData?.let {
            val adLists = ArrayList<HBAdSourcesBean>()
            it.creative?.map { c -> preFormat(c) }
            adLists.add(it)
            HiResponse(0, "", HBAdContent(adLists))
        }
    }

    /**
     * 预处理数据
     */
    private fun preFormat(adCreativeBean: HBAdCreativeBean) {
        // Copies the creative id into its tracker, then asks the advertiser's model adapter to
        // build modeSegment from the template id and segment before _styleId is added to that
        // segment; with no adapter modeSegment becomes null, and a null template guid stores an
        // empty string.
        adCreativeBean.tracker?.create_id = adCreativeBean.id
        adCreativeBean.modeSegment = HBModelAdapterManager.getIModeAdapter(adCreativeBean.advertiser)
            ?.getModelBean(adCreativeBean.templateId, adCreativeBean.segment)
        adCreativeBean.segment?.put("_styleId", adCreativeBean.templateGuid ?: "")
    }
}
