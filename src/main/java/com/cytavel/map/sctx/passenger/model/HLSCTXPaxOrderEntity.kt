package com.cytavel.map.sctx.passenger.model

import com.cytavel.map.sctx.driver.model.HLSCTXPosition

/**
 * One passenger order of a shared trip; [orderStatus] is READY, WAITING_PASSENGER,
 * PICKUP_PASSENGER, SEND_PASSENGER, FINISH, CANCEL, UPDATE_START or UPDATE_END.
 */
class HLSCTXPaxOrderInfo {
    var paxOrderId: String = ""
    var originPaxOrderId: String = ""
    var orderStatus: String = ""
    var startPos: HLSCTXPosition? = null
    var endPos: HLSCTXPosition? = null
    var startPoiId: String = ""
    var startPoiType: String = ""
    var endPoiId: String = ""
    var endPoiType: String = ""
}

/**
 * The order a passenger watches the driver of.
 */
class HLSCTXPaxOrderEntity {
    var driverOrderId: String = ""
    var originDriverOrderId: String = ""
    var businessType: String = ""
    var subBusiness: String = ""
    var paxOrderInfo: HLSCTXPaxOrderInfo? = null
    var isRelayOrder: Boolean = false
    var mainRelayOrderEndPoint: HLSCTXPosition? = null
    /** 1: an order of its own (the SDK gets its points), else a carpool order (its passenger's points). */
    var vehicleIsNormal: Int = 1
}
