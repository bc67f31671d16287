/*
 * AreaInfo subclass adding a private HLRecommendSpotModel list and MultiArea reference, both
 * starting null.
 */
package com.cytavel.recommend.component

import com.amap.pickupspot.AreaInfo

class SingleArea : AreaInfo() {

    private var recommendSpots: List<HLRecommendSpotModel>? = null

    private var area: MultiArea? = null
}
