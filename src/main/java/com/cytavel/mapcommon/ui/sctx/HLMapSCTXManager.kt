/*
 * Holds process-wide relay-order state for an AMap SCTX driver route manager and starts the
 * self-study driver for orders that are still open. startRelayOrder either stores relay info built
 * from an order (MD5-encoded driver id plus the first passenger's start point) or clears it.
 * updateStartPoint replaces that info with a new start point. Either path pushes the info to the
 * route manager through applyRelayOrderInfo. The manager may be set before or after the info,
 * because setDriverRouteManager re-applies whatever is stored. Because all fields live in a
 * singleton, the most recent call wins.
 */
package com.cytavel.mapcommon.ui.sctx

import android.content.Context
import android.text.TextUtils
import com.amap.api.maps.model.LatLng
import com.amap.sctx.DriverRouteManager
import com.amap.sctx.SCTXRelayOrderInfo
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.map.sctx.driver.HLSCTXDriverManager
import com.cytavel.map.sctx.driver.model.HLSCTXUpdatePointEntity
import com.cytavel.map.sctx.driver.model.HLSCTXPosition
import com.cytavel.map.sctx.enum_.HLSCTXPointType
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleUpdateStartEntity
import com.cytavel.vehiclemap.util.getApplication

object HLMapSCTXManager {

    /**
     * 乘客订单状态都在此列表中时，不启动自学习司机管理
     */
    private val orderStatusCodes = mutableListOf(180, -1, 170, 60)

    /**
     * 中间订单信息
     */
    private var relayOrderModel: HLVehicleOrderInfoModel? = null

    /**
     * 中间订单序号信息
     */
    private var relayOrderInfo: SCTXRelayOrderInfo? = null


    /**
     * This stays null until setDriverRouteManager is called; until then applyRelayOrderInfo has
     * nowhere to push.
     */
    private var driverRouteManager: DriverRouteManager? = null

    /**
     * 批量开始接驾订单
     */
    fun startRelayOrders(hLVehicleOrderInfoModelList: List<HLVehicleOrderInfoModel>) {
        // Each call re-inits and stops the driver, and each order overwrites or clears relayOrderInfo,
        // so the last order in the list decides it.
        for (model in hLVehicleOrderInfoModelList) {
            this.startRelayOrder(model)
        }
    }

    /**
     * 销毁模型
     */
    fun stopDriver() {
        HLSCTXDriverManager.stop()
    }

    /**
     * 初始化模型
     */
    fun initDriver(context: Context) {
        HLSCTXDriverManager.init(context)
    }

    /**
     * 设置驾驶路线
     */
    fun setDriverRouteManager(driverRouteManager: DriverRouteManager?) {
        this.driverRouteManager = driverRouteManager
        // Replays any relay info stored earlier, so an order started before the manager existed
        // still reaches it. Passing null makes later applies no-ops.
        applyRelayOrderInfo()
    }

    private fun applyRelayOrderInfo() {
        // This only acts when both the stored info and the manager are non-null.
        relayOrderInfo?.also { info ->
            driverRouteManager?.setRelayOrderInfo(info)
        }
    }

    /**
     * 开始接驾订单
     */
    fun startRelayOrder(hLVehicleOrderInfoModel: HLVehicleOrderInfoModel) {
        // Each call initializes the driver manager with the application context and then stops it,
        // before any relay state is touched.
        this.initDriver(getApplication())
        stopDriver()
        // Only relayOrderType 1 keeps relay state; any other value clears the model and the info
        // in the else branch.
        if (hLVehicleOrderInfoModel.relayOrderType == 1) {
            this.relayOrderModel = hLVehicleOrderInfoModel

            //获取订单第一个乘客订单
            val paxOrderInfoModel = hLVehicleOrderInfoModel.paxOrderMap.values.firstOrNull()

            //中间订单信息
            relayOrderInfo = SCTXRelayOrderInfo(
                this.encodeOrderId(hLVehicleOrderInfoModel.driverOrderId),
                LatLng(paxOrderInfoModel?.startLatLng?.lat ?: 0.0, paxOrderInfoModel?.startLatLng?.lng ?: 0.0)
            )

            // The info is pushed now if a route manager is already set; otherwise
            // setDriverRouteManager applies it later.
            applyRelayOrderInfo()
            //设置中间单的主订单ID
            relayMainOrderId?.also {
                // relayMainOrderId comes from setMainOrderId. If it was never set, the model's
                // field is left as it was, and this value is not cleared for non-relay orders.
                hLVehicleOrderInfoModel.relayMainOrderId = it
            }
        } else {
            this.relayOrderModel = null
            relayOrderInfo = null
        }
        // This becomes true if any passenger status is outside orderStatusCodes. For example,
        // statuses [60, 100] start the driver because 100 is not listed, while [60, 180] or an
        // empty map do not.
        var isOrderUnComplete = false
        for ((_, orderInfoModel) in hLVehicleOrderInfoModel.paxOrderMap) {
            if (!orderStatusCodes.contains(orderInfoModel.orderStatus)) {
                isOrderUnComplete = true
            }
        }
        if (isOrderUnComplete) {
            HLVehicleSelfStudyDriverManager.startDriver(hLVehicleOrderInfoModel)
        }
    }

    /**
     * 更新接驾点位置
     */
    fun updateStartPoint(updateStartEntity: HLVehicleUpdateStartEntity) {
        // An exception anywhere in the block is printed and swallowed. A failure before the reset
        // leaves the previous relayOrderInfo in place.
        try {
            val updatePointEntity = HLSCTXUpdatePointEntity()
            updatePointEntity.setDriverOrderId(MD5Utils.encode(updateStartEntity.driverOrderId))
            updatePointEntity.setPaxOrderId(MD5Utils.encode(updateStartEntity.paxOrderId))
            val position = HLSCTXPosition()
            // A missing position is sent as (0.0, 0.0), and the same default is used for the relay
            // info below.
            position.setLat(updateStartEntity.position?.lat ?: 0.0)
            position.setLng(updateStartEntity.position?.lng ?: 0.0)
            updatePointEntity.setPoint(position)
            updatePointEntity.setPointType(HLSCTXPointType.START)
            // The point is reported to the self-study manager first, then the relay info is
            // rebuilt from the same ids and position, whatever relayOrderType was.
            HLVehicleSelfStudyDriverManager.updatePoint(updatePointEntity)
            //重置中间订单信息
            relayOrderInfo =
                SCTXRelayOrderInfo(
                    MD5Utils.encode(updateStartEntity.driverOrderId),
                    LatLng(updateStartEntity.position?.lat ?: 0.0, updateStartEntity.position?.lng ?: 0.0)
                )
            applyRelayOrderInfo()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var relayMainOrderId: String? = null

    fun setMainOrderId(orderId: String) {
        relayMainOrderId = orderId
    }

    /**
     * A null or empty id gives "" and anything else gives its MD5Utils encoding, so callers never
     * pass null to the encoder.
     */
    private fun encodeOrderId(orderId: String?): String = if (TextUtils.isEmpty(orderId)) {
        ""
    } else {
        MD5Utils.encode(orderId)
    }

    /**
     * This re-inits and stops the driver the same way startRelayOrder does, then cancels with both
     * ids encoded and the literal reason "CANCEL".
     */
    fun cancelOrder(originDriverOrderId: String, originPaxOrderId: String) {
        this.initDriver(getApplication())
        stopDriver()
        HLSCTXDriverManager.cancelOrder(
            encodeOrderId(originDriverOrderId),
            encodeOrderId(originPaxOrderId),
            "CANCEL"
        )
    }

    /**
     * Unlike cancelOrder, this does not init or stop the driver first; it only releases the
     * encoded driver order id.
     */
    fun releaseOrder(originDriverOrderId: String) {
        HLSCTXDriverManager.releaseOrder(encodeOrderId(originDriverOrderId))
    }
}
