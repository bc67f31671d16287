package com.cytavel.map.ubt.event

/**
 * The map's tracking points; each read makes a new event.
 */
object HLMapCustomEventValues {
    val HL_MAP_LOCATION_REGEOCODE: HLMapCustomEvent
        get() = HLMapCustomEvent("map.location.regeocode")
    val HL_MAP_POI_SEARCH: HLMapCustomEvent
        get() = HLMapCustomEvent("map.poi.search")
    val HL_MAP_POI_SMART_SEARCH: HLMapCustomEvent
        get() = HLMapCustomEvent("map.poi.smartsearch")
    val HL_MAP_ROUTE_PATH: HLMapCustomEvent
        get() = HLMapCustomEvent("map.route.path")
    val HL_MAP_ROUTE_SEARCH: HLMapCustomEvent
        get() = HLMapCustomEvent("map.route.search")
}
