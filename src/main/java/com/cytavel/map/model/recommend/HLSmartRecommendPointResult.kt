/*
 * Holds one smart recommend-point lookup outcome: matched AoiInfo, query, recommended points,
 * other AOIs and error info; fields start empty or null, except sorbType, which defaults to 1.
 */
package com.cytavel.map.model.recommend

import com.cytavel.map.model.base.HLLBSErrorInfo

class HLSmartRecommendPointResult {

    var aoiInfo: AoiInfo? = null
    var recommendQuery: HLSmartRecommendPointQuery? = null
    var recommendPoints: List<SmartRecommendPoint> = arrayListOf()
    /**
     * 错误对象
     */
    var errorInfo: HLLBSErrorInfo? = null

    var otherAoiInfos: ArrayList<AoiInfo> = arrayListOf()

    /**
     * 北斗算法版本
     */
    var source: String = ""



    /**
     * 测得吸附类型，默认1
     *1GPS吸附，2RTK吸附，3堤外吸附
     */
    var sorbType: Int? = 1


}
