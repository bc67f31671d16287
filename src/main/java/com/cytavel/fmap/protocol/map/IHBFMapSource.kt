package com.cytavel.fmap.protocol.map

/** A map engine the Flutter map view can be built on, listed as a service and keyed by [viewType]. */
interface IHBFMapSource {
    fun viewType(): String
}
