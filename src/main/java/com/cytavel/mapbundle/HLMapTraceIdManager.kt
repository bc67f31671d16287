package com.cytavel.mapbundle

import java.util.UUID

/**
 * One id that ties together the map events of one trip request; renewed once an order is placed.
 */
object HLMapTraceIdManager {
    private var id: String? = UUID.randomUUID().toString()

    val traceId: String?
        @JvmName("traceId") get() = id

    @JvmStatic
    fun getTraceId(): String? = id

    @JvmStatic
    fun reloadTraceId() {
        id = UUID.randomUUID().toString()
    }
}
