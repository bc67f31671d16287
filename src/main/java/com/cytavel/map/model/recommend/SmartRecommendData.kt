/*
 * Payload of recommended stops with their AoiInfo and other AOIs; sorbType defaults to null here,
 * not 1.
 */
package com.cytavel.map.model.recommend

data class SmartRecommendData(
    var recommendStopsResultList: ArrayList<SmartRecommendPoint> = arrayListOf(),
    var aoiInfo: AoiInfo? = null,
    //5：新北斗；3：老北斗(老的模式没有相关唯一属性信息)
    var source: String = "",
    var sorbType: Int? = null,
    var otherAoiInfos:ArrayList<AoiInfo> = arrayListOf()
)
