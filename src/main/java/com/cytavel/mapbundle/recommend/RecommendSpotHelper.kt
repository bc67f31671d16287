/*
 * Builds recommended pickup spots from a RecommendSpotManager by reading its private field named
 * "g" through reflection. getRecommendUbtList then maps each spot into a RecommendUbt that carries
 * the title and the coordinates as strings.
 */
package com.cytavel.mapbundle.recommend

import com.amap.pickupspot.RecommendSpot
import com.amap.pickupspot.RecommendSpotManager
import com.cytavel.mapbundle.recommend.model.RecommendUbt
import java.lang.reflect.Field

object RecommendSpotHelper {

    //通过反射获取推荐点
    fun getSpotList(recommendSpotManager: RecommendSpotManager?): List<RecommendSpot>? {
        try {
            // Any reflection failure, such as a missing field, is caught below and gives null.
            val declaredField: Field = RecommendSpotManager::class.java.getDeclaredField("g")
            declaredField.isAccessible = true

            // A null manager skips the read and falls through to return null.
            recommendSpotManager?.let {
                val spot = declaredField.get(it)
                return spot as? List<RecommendSpot>
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun getRecommendUbtList(recommendSpotManager: RecommendSpotManager?): MutableList<RecommendUbt> {
        // Always returns a new list, which is empty when the spot list is null.
        return mutableListOf<RecommendUbt>().also { list ->
            getSpotList(recommendSpotManager)?.forEach {
                val spotInfo = it.recommendSpotInfo
                it.run {
                    RecommendUbt().apply {
                        POI_id = ""
                        POI_name = spotInfo.title
                        lat = spotInfo.location.latitude.toString()
                        lon = spotInfo.location.longitude.toString()
                    }
                }.also { ubt -> list.add(ubt) }
            }
        }
    }
}
