package com.cytavel.map.sctx.driver.model

import com.amap.api.maps.model.LatLng
import com.cytavel.map.sctx.passenger.model.HLSCTXPaxOrderInfo

/**
 * A driver order whose position is shared, with the passenger orders it carries (ids md5-hashed).
 */
class HLSCTXDriverOrderEntity {
    var driverOrderId: String = ""
    var driverUserId: String = ""
    var businessType: String = ""
    var subBusiness: String = ""
    var paxList: MutableList<HLSCTXPaxOrderInfo> = mutableListOf()
}

/** The point as AMap's map takes it. */
fun HLSCTXPosition.toGDLatLng(): LatLng = LatLng(lat, lng)
