package com.cytavel.mapeco.order.model

import com.cytavel.map.sctx.passenger.model.HLSCTXPaxOrderEntity

/** The carpool passenger's order as the older pages hand it to the order map. */
data class HLPaxOrderEntity(
    var hlsctxPaxOrderEntity: HLSCTXPaxOrderEntity = HLSCTXPaxOrderEntity(),
    var arrivalTimestamp: Long = 0,
    var waitingTime: Long = 0
)
