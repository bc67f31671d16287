/*
 * Holds the map collection analytics events, and each getter builds a new HLMapCustomEvent on
 * every read instead of caching one.
 */
package com.cytavel.map.sctx.ubt

import com.cytavel.map.ubt.event.HLMapCustomEvent

object HLCollectionCustomEventValues {
  // 开始采集
  val HL_MAP_COLLECTION_START: HLMapCustomEvent
    get() = HLMapCustomEvent("map.collection")
  // 采集异常
  val HL_MAP_COLLECTION_EXCEPTION: HLMapCustomEvent
    get() = HLMapCustomEvent("map.collection.exception")
}
