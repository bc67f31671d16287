/*
 * Keeps the driver's active orders in a map keyed by driver order id. On each location fix it
 * uploads that fix once per order, in a single signed request. addOrders, removeOrder and clear
 * manage the map. updatePoint and updateOrderStatus change passenger entries held in the map,
 * which the report step reads after a successful upload. While any order is held, the callback
 * hears every fix before its upload starts. Each fix launches its own coroutine, so uploads can
 * overlap, and failures are only printed.
 */
package com.cytavel.map.sctx.driver

import android.content.Context
import android.os.Build

import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.GsonUtils
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.sctx.driver.model.HLSCTXDriverOrderEntity
import com.cytavel.map.sctx.driver.model.HLSCTXUpdatePointEntity
import com.cytavel.map.sctx.enum_.HLSCTXPointType
import com.cytavel.map.sctx.model.net.api.HLDriverUploadPositionRequest
import com.cytavel.map.sctx.model.net.repo.HLSCTXRepo
import com.cytavel.map.sctx.model.position.HLBasePosition
import com.cytavel.map.sctx.model.position.HLDriverOrderArg
import com.cytavel.map.sctx.model.position.HLDriverPositionArg0
import com.cytavel.map.sctx.utils.HLSCTXDriPosUbt
import com.cytavel.map.sctx.utils.HLSCTXUtils

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.launch

//司机位置上传
class HLSCTXDriverPositionProcessor(var context: Context) {

    /**
     * ConcurrentHashMap lets the upload coroutine iterate the keys while other methods add or
     * remove orders, without a ConcurrentModificationException.
     */
    private val driverOrderMap = ConcurrentHashMap<String, HLSCTXDriverOrderEntity>()

    private var callback: HLSCTXDriverCallback? = null

    fun setCallback(callback: HLSCTXDriverCallback) {
        this.callback = callback
    }

    fun uploadDriverPosition(location: AMapLocation) {
        // With no orders, nothing is uploaded and the callback is not told of the location either.
        if (driverOrderMap.isEmpty()) {
            return
        }
        callback?.onLocationChanged(HLLatLonPoint(location.latitude, location.longitude))
        // launch returns at once, so the caller is not blocked by signing or the network call.
        CoroutineSupport().launch {
            try {
                // Each order gets its own position built from the same fix. For example, two
                // orders produce two entries with identical coordinates, each holding a
                // one-element list; only the per-entry timestamp may differ slightly.
                val driverOrderArgList = ArrayList<HLDriverOrderArg>(driverOrderMap.keys.size)
                driverOrderMap.keys.forEach {
                    val position = HLBasePosition()
                    position.setLat(location.latitude)
                    position.setLng(location.longitude)
                    position.setTimestamp(System.currentTimeMillis())
                    position.setAccuracy(location.accuracy)
                    position.setSpeed(location.speed)
                    position.setBearing(location.bearing)
                    position.setLocTimestamp(location.time)
                    position.setLocationType(location.locationType)
                    position.setAltitude(location.altitude)
                    // verticalAccuracyMeters exists only from API 26, so older devices send 0.
                    position.setVerticalAccuracy(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) location.verticalAccuracyMeters else 0f
                    )
                    val driverOrderArg = HLDriverOrderArg(
                        it,
                        mutableListOf(position)
                    )
                    driverOrderArgList.add(driverOrderArg)
                }
                val arg0Obj = HLDriverPositionArg0(
                    driverOrderArgList,
                    false
                )
                val arg0Json = GsonUtils.toJson(arg0Obj)
                val request = HLDriverUploadPositionRequest().apply {
                    arg0 = arg0Json
                    arg1 = HLSCTXUtils.buildSignedArg(arg0Json)
                }
                // The signed arg's timestamp is used as the send time for reporting. If arg1 or
                // its timestamp is null, the current time is used instead.
                val timestamp = (request.arg1?.timestamp ?: System.currentTimeMillis().toString()).toLong()
                val response = HLSCTXRepo.uploadDriverPosition(request)
                if (response.isSuccess) {
                    val currentTime = System.currentTimeMillis()
                    // The order entity is looked up again here, so an order removed during the
                    // upload is reported with null.
                    driverOrderArgList.forEach {
                        HLSCTXDriPosUbt.report(
                            it.driverOrderId,
                            timestamp,
                            currentTime,
                            driverOrderMap[it.driverOrderId],
                            it.positions[0]
                        )
                    }
                }
            } catch (e: Exception) {
                // Any failure is printed and the fix is dropped with no retry. This includes
                // signing, a non-numeric timestamp or the network call.
                e.printStackTrace()
            }
        }
    }

    /**
     * Only the passenger whose id matches is changed, and an unknown driver order does nothing. A
     * START or END point sets the matching status text. A null point clears the position and sets
     * the POI id and type to empty strings. Other point types change nothing.
     */
    fun updatePoint(pointEntity: HLSCTXUpdatePointEntity) {
        val orderEntity = driverOrderMap[pointEntity.driverOrderId]
        orderEntity?.paxList?.forEach { order ->
            if (order.paxOrderId == pointEntity.paxOrderId) {
                when (pointEntity.pointType) {
                    HLSCTXPointType.START -> {
                        order.startPos = pointEntity.point
                        order.orderStatus = "UPDATE_START"
                        order.startPoiId = pointEntity.point?.poiId ?: ""
                        order.startPoiType = pointEntity.point?.poiType ?: ""
                    }
                    HLSCTXPointType.END -> {
                        order.endPos = pointEntity.point
                        order.orderStatus = "UPDATE_END"
                        order.endPoiId = pointEntity.point?.poiId ?: ""
                        order.endPoiType = pointEntity.point?.poiType ?: ""
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * A removed order no longer gets positions uploaded. Once the map is empty, uploads and
     * callbacks stop.
     */
    fun removeOrder(driverOrderId: String) {
        if (driverOrderMap.isEmpty()) return
        if (driverOrderMap[driverOrderId] == null) return
        driverOrderMap.remove(driverOrderId)
    }

    /**
     * Every passenger entry with a matching id gets the status; unknown ids are ignored.
     */
    fun updateOrderStatus(driverOrderId: String, paxOrderId: String, status: String) {
        val orderEntity = driverOrderMap[driverOrderId]

        orderEntity?.paxList?.forEach { order ->
            if (order.paxOrderId == paxOrderId) {
                order.orderStatus = status
            }
        }
    }

    /**
     * An order whose driverOrderId is already present replaces the earlier one, so the last
     * duplicate in the list wins. Orders not in the list are kept.
     */
    fun addOrders(orderList: List<HLSCTXDriverOrderEntity>) {
        orderList.forEach {
            driverOrderMap[it.driverOrderId] = it
        }
    }

    /**
     * Stops all uploads and callbacks until orders are added again.
     */
    fun clear() {
        driverOrderMap.clear()
    }
}
