package com.cytavel.mapcommon.ubt

/** The order a map session is bound to, for the binding report: the passenger order id and its business line. */
data class MapBizInfo(
    val paxOrderId: String? = null,
    val businessLine: String? = null
)
