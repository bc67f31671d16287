/*
 * Keeps one driver-side route manager per driver order and turns driver and passenger trip events
 * into order-state or waypoint updates on the map SDK route manager. obtain reuses the single
 * companion instance while the driver order id matches, and otherwise destroys the old one before
 * building a new one. Construction registers the self-study driver manager, hashes the order id,
 * and sets up the lazily built route manager in one of two ways: as a single-passenger order with
 * one start and end, or as a pooled order driven by waypoints. Each public event method passes a
 * status code to updateOrderStatus. That method writes the status into paxOrderMap, which
 * buildWayPoints also reads, and applyOrderStatus then pushes a map state or recomputed waypoints.
 */
package com.cytavel.mapcommon.ui.sctx

import android.app.Application
import android.text.TextUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.sctx.CarInfo
import com.amap.sctx.OrderProperty
import com.amap.sctx.WayPointInfo
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.mapbundle.base.MapFactory
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderInfoModel

/**
 * 司机引导页面 导航管理类
 *
 */
class HLVehicleDriverRouteManager private constructor(private val application: Application, private val orderInfoModel: HLVehicleOrderInfoModel) {

    companion object {
        /**
         * Holds the one live manager, replaced whenever obtain receives a different driverOrderId.
         */
        private var instance: HLVehicleDriverRouteManager? = null
        // 实例化地图管理器
        fun obtain(application: Application, hLVehicleOrderInfoModel: HLVehicleOrderInfoModel): HLVehicleDriverRouteManager {
            if (instance == null) {
                instance = HLVehicleDriverRouteManager(application, hLVehicleOrderInfoModel)
            } else if (!TextUtils.equals(instance?.orderInfoModel?.driverOrderId, hLVehicleOrderInfoModel.driverOrderId)) {
                // The ids differ (TextUtils.equals treats two nulls as equal), so the previous
                // route manager and the self-study state are torn down before the replacement is
                // created.
                instance?.destroyRouteManager()
                instance = HLVehicleDriverRouteManager(application, hLVehicleOrderInfoModel)
            }
            // Each branch either assigned instance or found it already non-null, so the !! holds
            // when calls are not concurrent.
            return instance!!
        }
    }

    /**
     * Passed to createDriverRouteManager when the lazy manager is first read.
     */
    private var aMap: AMap? = null

    /**
     * Built on first read, which init does for order types 0 and 1. The manager shows the route
     * while waiting for the passenger and uploads the driver position every 3000 ms. Both markers
     * are anchored at horizontal centre, 73% down the icon. Inner voice is switched off on a
     * separate navi object obtained from MapFactory.
     */
    private val mDriverRouteManager by lazy {
        // 实例化
        val createDriverRouteManager = MapFactory.createDriverRouteManager(application, aMap, null)
        // 设置: 等待上车时是否显示路线
        createDriverRouteManager.showRouteWhileWaitingPassenger(1)
        //设置: 本地是否上传位置
        createDriverRouteManager.setDriverPositionUploadEnable(true)
        //设置: 上传位置时间间隔 单位(毫秒)
        createDriverRouteManager.setDriverPositionUploadInterval(3000)
        //起点Marker 锚点
        createDriverRouteManager.startPointMarker?.setAnchor(0.5f, 0.73f)
        //终点Marker 锚点
        createDriverRouteManager.endPointMarker?.setAnchor(0.5f, 0.73f)
        //设置: 导航类型
        createDriverRouteManager.setNaviType(1)
        //设置： 关闭内置语音播报 false:关闭 true:开启
        MapFactory.createNavi(application)?.setUseInnerVoice(false, true)
        createDriverRouteManager
    }

    init {
        // 自学习 司机
        HLVehicleSelfStudyDriverManager.obtain(application, orderInfoModel)

        // A null or empty id becomes "" instead of being hashed. Otherwise the SDK receives only
        // the MD5 of the id, never the raw id.
        val driverOrderId = if(TextUtils.isEmpty(orderInfoModel.driverOrderId)) {
            ""
        } else {
            MD5Utils.md5(orderInfoModel.driverOrderId)
        }

        // Any other driverOrderType leaves the route manager unconfigured.
        when (orderInfoModel.driverOrderType) {
            // 单客单司机
            0 -> {
                // Only this branch catches exceptions. A failure is printed and swallowed, which
                // can leave the manager partly configured.
                try {
                    val routeManager = mDriverRouteManager

                    // 设置 order 类型和 orderID
                    val orderProperty = OrderProperty(0, driverOrderId)
                    if (!TextUtils.isEmpty(orderInfoModel.plateNumber)) {
                        val carinfo = CarInfo()
                        carinfo.plateNumber = orderInfoModel.plateNumber
                        orderProperty.carInfo = carinfo
                    }
                    // Start and end come from the first entry of paxOrderMap, and missing values
                    // default to 0.0 and "". For example, an empty map gives LatLng(0.0, 0.0) for
                    // both points and empty names.
                    var startLatLng = LatLng(orderInfoModel.paxOrderMap.values.firstOrNull()?.startLatLng?.lat ?: 0.0, orderInfoModel.paxOrderMap.values.firstOrNull()?.startLatLng?.lng ?: 0.0)
                    var endLatLng = LatLng(orderInfoModel.paxOrderMap.values.firstOrNull()?.endLatLng?.lat ?: 0.0, orderInfoModel.paxOrderMap.values.firstOrNull()?.endLatLng?.lng ?: 0.0)
                    var startName = orderInfoModel.paxOrderMap.values.firstOrNull()?.startName ?: ""
                    var endName = orderInfoModel.paxOrderMap.values.firstOrNull()?.endName ?: ""
                    routeManager.setOrderProperty(
                            orderProperty,
                            startLatLng,
                            endLatLng,
                            startName,
                            endName
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // 拼单
            1 -> {
                // A pooled order is given no endpoints here; its route is defined entirely by the
                // waypoints set next.
                val routeManager = mDriverRouteManager

                // 设置 order 类型和 orderID
                val orderProperty = OrderProperty(1, driverOrderId)
                if (!TextUtils.isEmpty(orderInfoModel.plateNumber)) {
                    val carinfo = CarInfo()
                    carinfo.plateNumber = orderInfoModel.plateNumber
                    orderProperty.carInfo = carinfo
                }
                routeManager.setOrderProperty(orderProperty)
                // 指定途径点和终点
                mDriverRouteManager.setWayPoints(
                        buildWayPoints(orderInfoModel)
                )
            }
        }
    }

    /**
     * Walks paxOrderSequence in order. It emits a pickup (type 0) for passengers whose status is
     * below 50 and not -1, and a drop-off (type 1) for status below 60 and not -1. For example,
     * status 50 drops the pickup but keeps the drop-off, while 60 or -1 drops both. Entries with
     * an unknown paxOrderId or another sequenceType are skipped. A null startLatLng or endLatLng
     * on a kept passenger throws.
     */
    private fun buildWayPoints(orderInfoModel: HLVehicleOrderInfoModel): List<WayPointInfo> {
        val result = mutableListOf<WayPointInfo>()
        orderInfoModel.paxOrderSequence.forEach { sequence ->
            when (sequence.sequenceType) {
                // 上车点
                0 -> {
                    val paxOrder = orderInfoModel.paxOrderMap[sequence.paxOrderId]
                    if (paxOrder != null
                            && paxOrder.orderStatus < 50
                            && paxOrder.orderStatus != -1) {
                        result.add(
                                WayPointInfo(
                                        0,
                                        if (TextUtils.isEmpty(sequence.paxOrderId)) { "" } else { MD5Utils.md5(sequence.paxOrderId) },
                                        LatLng(paxOrder.startLatLng!!.lat, paxOrder.startLatLng!!.lng)
                                )
                        )
                    }
                }
                // 下车点
                1 -> {
                    val paxOrder = orderInfoModel.paxOrderMap[sequence.paxOrderId]
                    if (paxOrder != null
                            && paxOrder.orderStatus < 60
                            && paxOrder.orderStatus != -1) {
                        result.add(
                                WayPointInfo(
                                        1,
                                        if (TextUtils.isEmpty(sequence.paxOrderId)) { "" } else { MD5Utils.md5(sequence.paxOrderId) },
                                        LatLng(paxOrder.endLatLng!!.lat, paxOrder.endLatLng!!.lng)
                                )
                        )
                    }
                }
            }
        }
        return result
    }

    // 改变订单状态
    private fun applyOrderStatus(
            orderInfoModel: HLVehicleOrderInfoModel,
            pair: Pair<Int, HLVehiclePaxOrderInfoModel>
    ) {
        // 修改乘客状态
        orderInfoModel.paxOrderMap[pair.second.orderId]?.orderStatus = pair.first

        // The self-study manager receives the model after the new status has been written.
        HLVehicleSelfStudyDriverManager.updateOrderInfo(orderInfoModel)
        // Default state 4 is kept for -1 in single mode and sent for 170/180 in pooled mode.
        var driverMapState = 4
        when (orderInfoModel.driverOrderType) {
            // 单客单司机
            0 -> {
                // For example, 20→1, 40→2, 50→3, and 60/170/180→4. -1 keeps 4, and any other code
                // gives 0.
                driverMapState = when (pair.first) {
                    -1 -> driverMapState
                    20 -> 1
                    40 -> 2
                    50 -> 3
                    60, 170, 180 -> 4
                    else -> 0
                }
                mDriverRouteManager.setOrderState(driverMapState)
            }
            // 拼车
            1 -> {
                // In pooled mode, codes -1 through 60 rebuild the waypoints from the updated
                // statuses, and 170/180 set state 4. Other codes change nothing on the map.
                when (pair.first) {
                    -1,
                    20,
                    40,
                    50,
                    60 -> {
                        // 重新 计算 wayPoint 点
                        mDriverRouteManager.setWayPoints(
                                buildWayPoints(orderInfoModel)
                        )
                    }
                    170,
                    180 -> {
                        // 完成 或者 取消 订单
                        mDriverRouteManager.setOrderState(driverMapState)
                    }
                }
            }
        }
    }

    // 更新 + 应用订单状态
    private fun updateOrderStatus(pair: Pair<Int, HLVehiclePaxOrderInfoModel>) {
        // The same object as the property, so every write below mutates the shared model.
        val orderInfoModel = this.orderInfoModel
        val currentOrderStatus = orderInfoModel.paxOrderMap[pair.second.orderId]?.orderStatus
        // Proceeds only when the passenger is known and the status actually changes, or always for
        // 170/180. A repeated event with the same status, or an unknown orderId, is ignored.
        if ((currentOrderStatus != null && currentOrderStatus != pair.first)
                || pair.first == 180
                || pair.first == 170
        ) {
            // 设置所有乘客的订单状态 (170: 订单完成, 180: 订单取消)
            if (pair.first == 180
                    || pair.first == 170) {
                // 170 marks every passenger 60 and 180 marks every passenger -1, so any later
                // waypoint rebuild yields no points. The else branch is unreachable under the
                // guard above.
                orderInfoModel.paxOrderMap.values.forEach {
                    when(pair.first) {
                        170 -> it.orderStatus = 60
                        180 -> it.orderStatus = -1
                        else -> it.orderStatus = 2184
                    }
                }
            }
            // 改变订单状态
            applyOrderStatus(orderInfoModel, pair)

        }
    }

    /**
     * 销毁地图管理
     */
    private fun destroyRouteManager() {
        // Reading the lazy property here builds the manager if it was never built.
        mDriverRouteManager.destroy()
        HLVehicleSelfStudyDriverManager.clear()
    }

    /**+++++++++++++++ 司机端发送的命令 ++++++++++++++++++**/

    /**
     * 订单取消(订单完全取消，当前司机没有待完成订单)
     */
    fun onOrderCancelled() {
        // An empty passenger model is enough because 180 is applied to all passengers.
        val paxOrderInfoModel = HLVehiclePaxOrderInfoModel()
        updateOrderStatus(Pair(180, paxOrderInfoModel))
    }

    /**
     * 接乘客
     */
    fun onPassengerBoarding(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        // In single mode this becomes map state 1. In pooled mode it rebuilds the waypoints.
        updateOrderStatus(Pair(20, paxOrderInfoModel))
    }

    /**
     * 订单完成
     */
    fun onOrderFinished() {
        // Like cancellation, 170 is applied to every passenger regardless of the model passed.
        val paxOrderInfoModel = HLVehiclePaxOrderInfoModel()
        updateOrderStatus(Pair(170, paxOrderInfoModel))
    }

    //***************** 由乘客行程状态变化，影响司机订单状况 ***************

    /**
     * 乘客上车，订单开始
     */
    fun onPassengerOnBoard(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        // Maps to state 2 in single mode, and the pickup point stays while the status is below 50.
        updateOrderStatus(Pair(40, paxOrderInfoModel))
    }

    /**
     * 乘客下车
     */
    fun onPassengerDropOff(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        // Status 50 removes this passenger's pickup point and keeps the drop-off.
        updateOrderStatus(Pair(50, paxOrderInfoModel))
    }

    /**
     * 乘客完成
     */
    fun onOrderCompleted(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        // Status 60 removes this passenger's drop-off as well.
        updateOrderStatus(Pair(60, paxOrderInfoModel))
    }

    /**
     * 乘客取消
     */
    fun onPassengerCancelled(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        // -1 removes both of this passenger's points in pooled mode. In single mode the state
        // stays 4.
        updateOrderStatus(Pair(-1, paxOrderInfoModel))
    }
}
