package com.cytavel.ads.plugincore.hello

import com.cytavel.ads.base.http.request.info.CreativeCallBackInfos
import com.cytavel.ads.ext.logd
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Creative events of one ad unit, sent back to the ad server together. */
@ActionValue("marketing.ad.callback")
class HBAdCallbackRequest(val adUnitId: String?, val infos: List<CreativeCallBackInfos>) : BaseApiModel()

interface HBAdCallbackService {
    @POST
    fun callback(@Body request: HBAdCallbackRequest): Call<HiResponse<Any>>
}

/**
 * Sends creative events to the ad server: a real-time event goes at once; the others wait, per ad
 * unit, until [BATCH_SIZE] have gathered or the SDK shuts down ([ondestroy]).
 */
object HBHelloReportManager {
    const val BATCH_SIZE = 10

    private val pending = LinkedHashMap<String?, MutableList<CreativeCallBackInfos>>()
    private val support = CoroutineSupport()

    fun report(adUnitId: String?, infos: CreativeCallBackInfos, isRealTime: Boolean) {
        val batch = synchronized(pending) {
            val list = pending.getOrPut(adUnitId) { ArrayList() }
            list.add(infos)
            if (isRealTime || list.size >= BATCH_SIZE) pending.remove(adUnitId) else null
        }
        batch?.let { send(adUnitId, it) }
    }

    /** Sends everything still waiting. */
    fun ondestroy() {
        val all = synchronized(pending) { LinkedHashMap(pending).also { pending.clear() } }
        all.forEach { (unit, list) -> send(unit, list) }
    }

    private fun send(adUnitId: String?, infos: List<CreativeCallBackInfos>) {
        support.launch {
            try {
                val answer = AdsUtil.adsConfig.getRetrofit().create(HBAdCallbackService::class.java)
                    .callback(HBAdCallbackRequest(adUnitId, infos)).await()
                logd("creative callback $adUnitId x${infos.size}: ${answer.code}")
            } catch (e: Exception) {
                logd("creative callback failed: ${e.message}")
            }
        }
    }
}
