/*
 * Mutable result holder: spot and AoiInfo lists start empty, subtitle empty, selectedAoi null and
 * pageNo 1 (nullable).
 */
package com.cytavel.recommend.component

import com.cytavel.map.model.recommend.AoiInfo

import java.util.ArrayList

class RecommendSpotResultModel {
    var spotList: List<HLRecommendSpotInfo> = ArrayList()
    var aoiList: List<AoiInfo> = ArrayList()
    var subtitle: String = ""
    var selectedAoi : AoiInfo? = null
    var pageNo: Int? = 1
}
