package com.cytavel.vehiclemap.component.sctx.mode

import com.cytavel.map.sctx.driver.model.HLSCTXPosition
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

/**
 * A driver's order on the shared-trip map: type 0 one passenger, 1 carpool (its stops in [paxOrderSequence]);
 * [relayOrderType] 1 marks a relay order taken while another is still running.
 */
class HLVehicleOrderInfoModel {
    var driverOrderId: String? = ""
    var driverUserId: String? = ""
    var driverOrderType: Int = 0
    var plateNumber: String? = ""
    var bizType: String? = ""
    var relayOrderType: Int = 0
    var relayMainOrderId: String? = null
    var paxOrderMap: MutableMap<String, HLVehiclePaxOrderInfoModel> = linkedMapOf()
    var paxOrderSequence: MutableList<HLVehiclePaxOrderSequenceModel> = mutableListOf()
    /** Set when the order's route is to be planned again by the navigation. */
    var syncGDNavigationRoute: Boolean = false

    /** Takes every field of [other] (its passenger map and stops as new collections). */
    fun deepCopy(other: HLVehicleOrderInfoModel) {
        driverOrderId = other.driverOrderId
        driverUserId = other.driverUserId
        driverOrderType = other.driverOrderType
        plateNumber = other.plateNumber
        bizType = other.bizType
        relayOrderType = other.relayOrderType
        relayMainOrderId = other.relayMainOrderId
        paxOrderMap = LinkedHashMap(other.paxOrderMap)
        paxOrderSequence = ArrayList(other.paxOrderSequence)
        syncGDNavigationRoute = other.syncGDNavigationRoute
    }
}

/**
 * A passenger order: [orderStatus] 20 being picked up, 40 driver arrived, 50 on board, 60 done, -1 cancelled
 * (the whole order: 170 finished, 180 cancelled).
 */
class HLVehiclePaxOrderInfoModel {
    var orderId: String = ""
    var orderStatus: Int = 0
    var startLatLng: VehicleLatLng = VehicleLatLng(0.0, 0.0)
    var endLatLng: VehicleLatLng = VehicleLatLng(0.0, 0.0)
    var startName: String = ""
    var endName: String = ""
    var startPOIId: String = ""
    var endPOIId: String = ""
}

/** One stop of a carpool route: [sequenceType] 0 pick-up, 1 drop-off of [paxOrderId]. */
class HLVehiclePaxOrderSequenceModel(var paxOrderId: String? = "", var sequenceType: Int = 0)

/** A passenger's pick-up point moved. */
class HLVehicleUpdateStartEntity(
    var driverOrderId: String? = "",
    var paxOrderId: String? = "",
    var position: HLSCTXPosition? = null
)

/** A passenger's destination moved. */
class HLVehicleUpdateEndEntity(
    var driverOrderId: String? = "",
    var paxOrderId: String? = "",
    var destination: HLSCTXPosition? = null
)
