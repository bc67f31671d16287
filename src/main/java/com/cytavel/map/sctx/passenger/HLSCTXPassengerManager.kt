package com.cytavel.map.sctx.passenger

import android.content.Context
import com.amap.api.maps.AMap
import com.cytavel.map.sctx.passenger.model.HLSCTXPaxOrderEntity

/**
 * Runs the passenger's shared-trip map (one order at a time) through [AMapSCTXProcessor].
 */
object HLSCTXPassengerManager {
    /** Told to the page when the SDK failed too often: the driver's position is lost until it recovers. */
    const val ERROR_DOWNGRADE = -1200

    private var processor: AMapSCTXProcessor? = null
    private var aMap: AMap? = null
    private var order: HLSCTXPaxOrderEntity? = null
    private var option: HLSCTXPaxOption? = null
    private var callback: HLSCTXPaxCallback? = null
    private var startTime = 0L
    private var driverPositionTimestamp = 0L

    fun start(context: Context, aMap: AMap, order: HLSCTXPaxOrderEntity, option: HLSCTXPaxOption, callback: HLSCTXPaxCallback) {
        stop()
        this.aMap = aMap
        this.order = order
        this.option = option
        this.callback = callback
        startTime = System.currentTimeMillis()
        processor = AMapSCTXProcessor(context)
        refresh()
    }

    /** The same order in a new status: markers and the SDK's step follow it. */
    fun updateOrder(order: HLSCTXPaxOrderEntity) {
        this.order = order
        processor?.setOrder(order)
    }

    /** Builds the route manager again from the kept order (after a downgrade, the SDK gets a fresh start). */
    fun refresh() {
        val p = processor ?: return
        p.release()
        aMap?.let(p::setAMap)
        option?.let(p::setOption)
        callback?.let(p::setCallback)
        order?.let(p::setOrder)
        p.start()
    }

    fun downgrade() {
        callback?.onError(ERROR_DOWNGRADE)
    }

    fun stop() {
        processor?.release()
        processor = null
        aMap = null
        order = null
        option = null
        callback = null
        driverPositionTimestamp = 0L
    }

    fun setNavigationMargin(left: Int, top: Int, right: Int, bottom: Int) {
        processor?.setNavigationMargin(left, top, right, bottom)
    }

    fun getStartTime(): Long = startTime

    fun updateDriverPositionTimestamp(timestamp: Long) {
        driverPositionTimestamp = timestamp
    }
}
