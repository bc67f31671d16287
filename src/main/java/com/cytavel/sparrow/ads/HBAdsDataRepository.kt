package com.cytavel.sparrow.ads

import com.cytavel.ads.base.AdExceptionListener
import com.cytavel.ads.dataservice.AdsRepository
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Loads one ad unit for the Flutter pages from the ad server through the ads data service (which
 * caches it), the way the ad views load theirs; answers on the main thread.
 */
internal object HBAdsDataRepository {
    private val scope = MainScope()

    fun loadRequest(
        adUnitId: String?,
        extra: Any?,
        success: (sources: HBAdSourcesBean?) -> Unit,
        fail: (code: Int, message: String) -> Unit
    ) {
        if (adUnitId.isNullOrEmpty()) {
            fail(7, "adUnitId 不能为空!")
            return
        }
        val extras = extra?.let { mapOf(adUnitId to it) }
        scope.launch {
            val sources = AdsRepository.tactics(adUnitId, Tactics.ReadNet, false, extras)
            if (sources != null) {
                success(sources)
                return@launch
            }
            AdsRepository.redisConfigNetwork(adUnitId, object : AdExceptionListener {
                override fun onExceptionListener(errorCode: Int, message: String, extra: HashMap<String, String>?) {
                    fail(errorCode, message)
                }
            }, extras)
        }
    }
}
