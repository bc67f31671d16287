package com.cytavel.map.sctx.model.position

/** The arg0 of a driver position upload: the positions per driver order. */
data class HLDriverPositionArg0(var orders: List<HLDriverOrderArg> = emptyList(), var simulated: Boolean = false)
