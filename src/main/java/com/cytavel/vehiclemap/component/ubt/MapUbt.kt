package com.cytavel.vehiclemap.component.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent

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
}
