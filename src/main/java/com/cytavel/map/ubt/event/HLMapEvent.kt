package com.cytavel.map.ubt.event

/**
 * A map tracking event; [businessInfo] is what it reports.
 */
open class HLMapEvent {
    var businessInfo: HashMap<String, String>? = null
}

/**
 * A map event tracked as a measuring point [pointId] in [categoryId].
 */
class HLMapCustomEvent(val pointId: String, val categoryId: String = "map") : HLMapEvent()
