/*
 * Mutable request holder pairing one driver order id with its list of positions.
 */
package com.cytavel.map.sctx.model.position

data class HLDriverOrderArg constructor(
    var driverOrderId: String = "",
    var positions: MutableList<HLBasePosition> = mutableListOf()
)
