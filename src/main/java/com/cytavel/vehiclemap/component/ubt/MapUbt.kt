package com.cytavel.vehiclemap.component.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.map.model.base.HLLatLonPoint

/**
 * Point events of the vehicle map components.
 */
object MapUbt {

    /** A route query was answered from the route cache. */
    fun ubtHitRoutePlanningCache() {
        HiUBT.getInstance().track(BasePointUbtEvent("map_route_planning_cache_hit", "platform"))
    }

    /** Route by id: 1 when its line was drawn, 2 when it was unusable and the route was planned anew. */
    fun driveRouteByIdError(code: Int) {
        HiUBT.getInstance().track(BasePointUbtEvent("map_route_by_id", "platform").apply {
            putParam("code", code.toString())
        })
    }

    /** An exposure of the map page under the given point name. */
    fun triggerExposeMapUbt(name: String) {
        HiUBT.getInstance().track(BasePointUbtEvent("map_expose", "platform").apply {
            putParam("point", name)
        })
    }

    /** A recommend-spot request result (type 2, with its code) or no result since the last drag (type 1, code null). */
    fun recommendCallback(code: Int?, type: Int, point: HLLatLonPoint) {
        HiUBT.getInstance().track(BasePointUbtEvent("map_recommend_callback", "platform").apply {
            putParam("code", code?.toString() ?: "")
            putParam("type", type.toString())
            putParam("lat", point.lat.toString())
            putParam("lng", point.lng.toString())
        })
    }

    /** A map operation: "1" a drag of the pin, "2" a zoom gesture. */
    fun mapOperateNew(type: String, bizName: String) {
        HiUBT.getInstance().track(BasePointUbtEvent("map_operate", "platform").apply {
            putParam("type", type)
            putParam("biz", bizName)
        })
    }

    /** The pin position where a drag ended. */
    fun mapAddressType(lat: String, lng: String) {
        HiUBT.getInstance().track(BasePointUbtEvent("map_address_type", "platform").apply {
            putParam("lat", lat)
            putParam("lng", lng)
        })
    }
}
