package com.cytavel.map.sctx.driver

import android.content.Context
import com.amap.api.location.AMapLocation
import com.cytavel.map.sctx.driver.model.HLSCTXDriverOrderEntity
import com.cytavel.map.sctx.driver.model.HLSCTXUpdatePointEntity
import com.cytavel.mapbundle.BusinessOption
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapbundle.OptionLocationListener

/**
 * The driver side of position sharing: while started, every location fix is uploaded for the
 * orders added (see [HLSCTXDriverPositionProcessor]).
 */
object HLSCTXDriverManager {
    private const val SCENE = "HLSCTXDriverManager"

    private var processor: HLSCTXDriverPositionProcessor? = null

    private val listener = object : OptionLocationListener {
        private val option = BusinessOption(SCENE, 1000)

        override fun getBusinessOption(): BusinessOption = option

        override fun onLocationSuccess(location: AMapLocation?) {
            location?.let { processor?.uploadDriverPosition(it) }
        }

        override fun onLocationFail(errorCode: Int, msg: String?) {
        }
    }

    /** Starts location and the uploads; a second call keeps the orders already added. */
    fun init(context: Context) {
        if (processor == null) processor = HLSCTXDriverPositionProcessor(context.applicationContext ?: context)
        LocationManager.getInstance().startLocation(context, SCENE)
        LocationManager.getInstance().addOptionLocationListener(listener)
    }

    fun setCallback(callback: HLSCTXDriverCallback) {
        processor?.setCallback(callback)
    }

    fun addOrders(orders: List<HLSCTXDriverOrderEntity>) {
        processor?.addOrders(orders)
    }

    fun updatePoint(point: HLSCTXUpdatePointEntity) {
        processor?.updatePoint(point)
    }

    fun cancelOrder(driverOrderId: String, paxOrderId: String, status: String) {
        processor?.updateOrderStatus(driverOrderId, paxOrderId, status)
    }

    fun releaseOrder(driverOrderId: String) {
        processor?.removeOrder(driverOrderId)
    }

    /** Stops the uploads and location, and forgets the orders. */
    fun stop() {
        LocationManager.getInstance().removeOptionLocationListener(listener)
        LocationManager.getInstance().stopLocation(SCENE)
        processor?.clear()
    }
}
