package com.cytavel.vehiclemap.component.sctx.mode

import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.sctx.enums.HLLinkType
import com.cytavel.vehiclemap.component.sctx.enums.HLRoadClass

/** How the driver's shared-trip map starts: the broadcast mode (0 keeps the navigation's) and the map padding. */
class HLVehicleDriverSCTXUIOptions(var broadcastMode: Int = 0, var padding: IVehicleMap.Padding? = null)

/** Metres and seconds to the next stop (-1, -1 once a stop is reached). */
data class HLVehicleEtaInfoModel(val distance: Int, val time: Int)

/** The navigation's remaining distance and time and the kind of road the car is on. */
class HLVehicleNaviInfoModel {
    var remainingDistance: Int = 0
    var estimatedTime: Int = 0
    var roadClass: HLRoadClass = HLRoadClass.DEFAULT
    var linkType: HLLinkType = HLLinkType.DEFAULT
}

/** A via point still ahead: its index in the route, metres and seconds to it. */
data class WaypointInfoModel(val viaIndex: Int, val distance: Int, val time: Int)

/** A stop of the route: [type] 0 pick-up, 1 drop-off of [paxOrderId]. */
data class HLVehicleWaypointModel(
    val paxOrderId: String?,
    val poiName: String?,
    val poiId: String?,
    val lat: Double,
    val lon: Double,
    val type: Int
)

/** What the route reports: the current leg's metres and seconds and the whole route's. */
data class HLVehicleRouteStatusModel(
    val curRoad: Float,
    val curRouteRemainTime: Long,
    val allRouteRemainDis: Float,
    val allRouteRemainTime: Long
)
