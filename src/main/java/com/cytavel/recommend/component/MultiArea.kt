/*
 * Extends AreaInfo with private, nullable fields for storeys, a point list and one point.
 */
package com.cytavel.recommend.component

import com.amap.api.maps.model.LatLng
import com.amap.pickupspot.AreaInfo

class MultiArea : AreaInfo(){
    private var storeys: List<SingleArea>? = null
    private var points: List<LatLng>? = null
    private var point: LatLng? = null
}
