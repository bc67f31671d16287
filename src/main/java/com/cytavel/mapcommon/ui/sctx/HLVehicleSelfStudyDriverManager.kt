package com.cytavel.mapcommon.ui.sctx

import android.content.Context
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.map.sctx.driver.HLSCTXDriverManager
import com.cytavel.map.sctx.driver.model.HLSCTXDriverOrderEntity
import com.cytavel.map.sctx.driver.model.HLSCTXPosition
import com.cytavel.map.sctx.driver.model.HLSCTXUpdatePointEntity
import com.cytavel.map.sctx.passenger.model.HLSCTXPaxOrderInfo
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.util.getApplication

/**
 * The driver's own position sharing for the shared-trip map: the order (ids as their MD5) is handed to
 * [HLSCTXDriverManager], which uploads the driver's position for it while started.
 */
object HLVehicleSelfStudyDriverManager {

    fun obtain(context: Context, model: HLVehicleOrderInfoModel) {
        HLSCTXDriverManager.init(context)
        HLSCTXDriverManager.addOrders(listOf(toDriverOrder(model)))
    }

    /** Starts (again) sharing for [model]: used after the driver manager was stopped. */
    fun startDriver(model: HLVehicleOrderInfoModel) = obtain(getApplication(), model)

    /** The same driver order id replaces the one kept. */
    fun updateOrderInfo(model: HLVehicleOrderInfoModel) {
        HLSCTXDriverManager.addOrders(listOf(toDriverOrder(model)))
    }

    fun updatePoint(point: HLSCTXUpdatePointEntity) = HLSCTXDriverManager.updatePoint(point)

    fun clear() = HLSCTXDriverManager.stop()

    /** The path id of the route the navigation planned last. */
    var lastPathId = 0L
        private set

    fun recordPathId(pathId: Long) {
        lastPathId = pathId
    }

    private fun toDriverOrder(model: HLVehicleOrderInfoModel) = HLSCTXDriverOrderEntity().apply {
        driverOrderId = MD5Utils.md5(model.driverOrderId)
        driverUserId = model.driverUserId.orEmpty()
        businessType = model.bizType.orEmpty()
        model.paxOrderMap.values.forEach { pax ->
            paxList.add(HLSCTXPaxOrderInfo().apply {
                paxOrderId = MD5Utils.md5(pax.orderId)
                originPaxOrderId = pax.orderId
                orderStatus = sctxStatus(pax.orderStatus)
                startPos = pax.startLatLng.toPosition()
                endPos = pax.endLatLng.toPosition()
            })
        }
    }

    private fun VehicleLatLng.toPosition() = HLSCTXPosition().also { it.lat = lat; it.lng = lng }

    /** The passenger status as the position service names it. */
    private fun sctxStatus(orderStatus: Int) = when (orderStatus) {
        20 -> "PICKUP_PASSENGER"
        40 -> "WAITING_PASSENGER"
        50 -> "SEND_PASSENGER"
        60, 170 -> "FINISH"
        -1, 180 -> "CANCEL"
        else -> "READY"
    }
}
