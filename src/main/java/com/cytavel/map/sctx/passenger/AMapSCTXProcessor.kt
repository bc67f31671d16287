/*
 * Shows a passenger's live trip on an AMap map. It builds a PassengerRouteManager from the stored
 * option and order, gives it the order property, and keeps start and end labels plus a relay
 * marker in step with the order status. Callers set the map, option, callback and order first,
 * then call start(); start() builds the manager only once until resetStarted() or release() clears
 * isStart. Route callbacks write the shared driverCall and sctxETA fields, pass ETA on to the
 * callback, and report error, ETA, loading-done and downgrade events through HiUBT. Enough
 * non-ignored errors make HLSCTXPassengerManager downgrade and refresh.
 */
package com.cytavel.map.sctx.passenger

import android.content.Context
import android.graphics.Bitmap
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.sctx.OrderProperty
import com.amap.sctx.PassengerRouteManager
import com.amap.sctx.RouteOverlayOptions
import com.amap.sctx.SCTXConfig
import com.amap.sctx.UserInfo
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.majia.R
import com.cytavel.map.sctx.HLSCTXConfig
import com.cytavel.map.sctx.driver.model.HLSCTXPosition
import com.cytavel.map.sctx.driver.model.toGDLatLng
import com.cytavel.map.sctx.marker.HLAddressMarker
import com.cytavel.map.sctx.marker.HLIconMarkerItem
import com.cytavel.map.sctx.model.base.HLSCTXETAModel
import com.cytavel.map.sctx.model.base.UbtSCTXETA
import com.cytavel.map.sctx.model.position.HLBasePosition
import com.cytavel.map.sctx.passenger.model.HLSCTXPaxOrderEntity
import com.cytavel.map.sctx.ubt.HLSCTXCustomEventValues
import com.cytavel.map.sctx.utils.HLSCTXDriPosUbt
import com.cytavel.map.sctx.utils.HLSCTXLog
import com.cytavel.map.sctx.utils.HLSCTXUtils
import com.cytavel.map.ubt.event.HLMapCustomEvent
import com.cytavel.map.ubt.event.HLMapEvent
import com.cytavel.mapbundle.base.MapFactory
import com.cytavel.mapbundle.cover.data.PositionData
import java.util.Locale

/**
 *  desc   : 高德实时行程处理类
 */
internal class AMapSCTXProcessor(
    var context: Context
) {

    /**
     * 需要忽略掉的派单播放路线的错误码
     */
    private var ignoreCodes: Set<Int> = setOf(
        0, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1013, 1014, 1015, 1016,
        3002, 3003, 3004, 3005, 3006, 3007, 3008, 3011,
        4001, 4002
    )
    /**
     * routeManager:订单状态与线路管理类
     */
    private var routeManager: PassengerRouteManager? = null
    /**
     * amap: 高德地图实例
     */
    private var aMap: AMap? = null

    /**
     * option:地图线路管理类的配置参数
     */
    private var option: HLSCTXPaxOption? = null
    /**
     * callback:外部的监听回调
     */
    private var callback: HLSCTXPaxCallback? = null
    /**
     * 当前引用该实例的订单的信息实体
     */
    private var order: HLSCTXPaxOrderEntity? = null

    /**
     * Last position from onDriverPositionChange, or null before the first one. It is read by
     * getDriverPos, getDriverPosition and the pos string of the ETA event.
     */
    private var driverCall: LatLng? = null
    /**
     * Label at the order's start point. Its alpha is switched by updateRouteState.
     */
    private var hlAddressMarker: HLAddressMarker? = null
    private var endHlAddressMarker: HLAddressMarker? = null
    /**
     * Relay end-point icon, drawn only by updateRouteState's sibling updateRelayJTMarkers.
     * relatMarker below is the text label at the same point.
     */
    private var relayHlIconMarkerItem: HLIconMarkerItem? = null
    private var relatMarker: HLAddressMarker? = null
    /**
     * Guards start(), so initRouteManager runs at most once until resetStarted() or release() sets
     * this back to false.
     */
    private var isStart = false
    /**
     * 首次开始轨迹
     */
    private var isFirst = false

    /**
     * 错误信息，错误个数达到标准,即降级
     */
    private var errorNum = 0

    /**
     * ETA 信息
     */
    private var sctxETA = HLSCTXETAModel()

    /**
     * 上报高德的错误事件
     */
    private fun sendAMapErrorEvent(errorNum: Int, errInfo: String?) {
        // apply sets businessInfo on the HL_SCTX_PAX_AMAP_ERROR value itself, merging the order
        // params with errorCode and errorInfo. A null errInfo is sent as an empty string.
        val event: HLMapEvent? = HLSCTXCustomEventValues.HL_SCTX_PAX_AMAP_ERROR.apply {
            businessInfo = (HLSCTXUtils.buildPaxOrderParams(order) + mapOf(
                "errorCode" to errorNum.toString(),
                "errorInfo" to (errInfo ?: ""))) as HashMap<String, String>
        }
        if (event != null) {
            val businessInfo = event.businessInfo
            // The event is converted only when its runtime class is HLMapCustomEvent or a
            // supertype of it. Any other class yields null, and nothing is tracked.
            val ubtEvent = if (event.javaClass.isAssignableFrom(HLMapCustomEvent::class.java)) {
                val customEvent = event as HLMapCustomEvent
                // The UBT point is keyed by the custom event's pointId and categoryId and carries
                // the same businessInfo map.
                BasePointUbtEvent(customEvent.pointId, customEvent.categoryId).apply {
                    putBusinessInfo(businessInfo)
                }
            } else {
                null
            }
            if (ubtEvent != null) {
                HiUBT.getInstance().track(ubtEvent)
            }
        }
    }

    /**
     * 上报eta信息
     */
    private fun sendETAEvent(duration: String, distance: String, pos: String, ts: String) {
        // Sends the ETA as a JSON string of UbtSCTXETA under etaInfo, with source fixed to "1". It
        // then converts and tracks the event the same way as sendAMapErrorEvent.
        val event: HLMapEvent? = HLSCTXCustomEventValues.HL_SCTX_PAX_INFO_ETA.apply {
            businessInfo = (HLSCTXUtils.buildPaxOrderParams(order) + mapOf(
                "etaInfo" to HLSCTXUtils.toJsonSafely(
                    UbtSCTXETA(
                        duration, distance, pos, ts
                    )
                ),
                "source" to "1"
            )) as HashMap<String, String>
        }
        if (event != null) {
            val businessInfo = event.businessInfo
            val ubtEvent = if (event.javaClass.isAssignableFrom(HLMapCustomEvent::class.java)) {
                val customEvent = event as HLMapCustomEvent
                BasePointUbtEvent(customEvent.pointId, customEvent.categoryId).apply {
                    putBusinessInfo(businessInfo)
                }
            } else {
                null
            }
            if (ubtEvent != null) {
                HiUBT.getInstance().track(ubtEvent)
            }
        }
    }

    fun setNavigationMargin(left: Int, top: Int, right: Int, bottom: Int) {
        // The margins are passed as left, right, top, bottom, the same order initRouteManager uses
        // for margin(). Both calls do nothing until a manager exists.
        routeManager?.setNavigationLineMargin(left, right, top, bottom)
        // Re-fits the camera so the new margins take effect at once.
        routeManager?.zoomToSpan()
    }

    /**
     * 设置地图实例
     */
    fun setAMap(aMap: AMap) {
        this.aMap = aMap
    }

    /**
     * 更新司机位置，当前为空实现
     */
    fun updatePosition(pos: HLSCTXPosition?) {
    }

    /**
     * 设置回调
     */
    fun setCallback(callback: HLSCTXPaxCallback) {
        this.callback = callback
    }

    /**
     * 设置地图线路管理的配置信息
     */
    fun setOption(option: HLSCTXPaxOption) {
        this.option = option
    }

    /**
     * 设置订单相关信息
     */
    fun setOrder(order: HLSCTXPaxOrderEntity) {
        // Only stores the order and reapplies marker state to any current manager. The new order
        // reaches a route manager only when initRouteManager runs again through start().
        this.order = order
        updateRouteState()
    }

    /**
     * 设置底图路况是否展示
     */
    fun setTrafficIconsEnabled(visible: Boolean) {
        // This flag is read only in initRouteManager, so it must be set before start() to affect
        // the route textures.
        this.mTrafficIconsEnabled = visible
    }

    /**
     * Blank 1×1 bitmap used as every route texture when traffic icons are off. It is recycled in
     * release().
     */
    private var placeholderBitmap: Bitmap? = null

    private var mTrafficIconsEnabled = true

    /**
     * 更新高德地图文案标记
     */
    private fun updateAddressJTMarker() {
        // For each non-empty shortAddress, the old label is removed and rebuilt with the new text.
        // When an address is empty, the previous label is kept and only repositioned by
        // marketShowPosition.
        if (order != null) {
            val startAddress = order?.paxOrderInfo?.startPos?.shortAddress
            if (!startAddress.isNullOrEmpty()) {
                hlAddressMarker?.remove()
                hlAddressMarker = HLAddressMarker(context, startAddress, 15f)
            }
            val endAddress = order?.paxOrderInfo?.endPos?.shortAddress
            if (!endAddress.isNullOrEmpty()) {
                endHlAddressMarker?.remove()
                endHlAddressMarker = HLAddressMarker(context, endAddress, 20f)
            }
            marketShowPosition()

        }

    }


    /**
     * 更新高德地图文案标记的位置
     */
    private fun marketShowPosition() {
        // Each marker is removed before it is drawn again, so repeated calls leave one drawn copy
        // per label.
        hlAddressMarker?.remove()
        endHlAddressMarker?.remove()


        if (null != hlAddressMarker) {
            // A missing start lat or lng falls back to 0.0, so the label is then placed at that
            // zero coordinate.
            val startPositionData =
                PositionData(order?.paxOrderInfo?.startPos?.lat ?: 0.0,
                    order?.paxOrderInfo?.startPos?.lng ?: 0.0)
            hlAddressMarker?.setPositions(arrayOf(startPositionData))
            hlAddressMarker?.setMap(aMap)
            hlAddressMarker?.refresh()
            hlAddressMarker?.draw()
        }

        if (null != endHlAddressMarker) {
            val endPositionData =
                PositionData(order?.paxOrderInfo?.endPos?.lat ?: 0.0,
                    order?.paxOrderInfo?.endPos?.lng ?: 0.0)
            endHlAddressMarker?.setPositions(arrayOf(endPositionData))
            endHlAddressMarker?.setMap(aMap)
            endHlAddressMarker?.refresh()
            endHlAddressMarker?.draw()
        }


    }


    /**
     * 更新接驾线上的联运相关marker
     */
    private fun updateRelayJTMarkers() {
        // Relay markers are drawn only for relay orders while the status is PICKUP_PASSENGER.
        // Other states leave any existing relay markers as they are.
        if (order?.isRelayOrder == true) {
            if (order?.paxOrderInfo?.orderStatus == "PICKUP_PASSENGER") {
                //更新marker
                val relayEnd = order?.mainRelayOrderEndPoint
                // Skipped when lat is null or when either coordinate equals 0.0. For example,
                // (0.0, 121.5) draws nothing.
                if (relayEnd?.lat != null && relayEnd.lat != 0.0 && relayEnd.lng != 0.0) {
                    relayHlIconMarkerItem?.remove()
                    // Any previous relay icon is removed first, so a second call does not leave
                    // two icons.
                    relayHlIconMarkerItem = HLIconMarkerItem(
                        context, BitmapDescriptorFactory.fromResource(
                            R.drawable.hl_sctx_icon_end_way_point
                        ), -2f
                    )
                    relayHlIconMarkerItem?.setPositions(
                        arrayOf(
                            PositionData(
                                relayEnd.lat, relayEnd.lng
                            )
                        )
                    )
                    relayHlIconMarkerItem?.setMap(aMap)
                    relayHlIconMarkerItem?.refresh()
                    relayHlIconMarkerItem?.draw()

                    relatMarker?.remove()
                    // Text label marking the previous order's end point, placed at the same
                    // relayEnd coordinates as the icon.
                    relatMarker = HLAddressMarker(context, "上一单终点", -2f)
                    relatMarker?.setPositions(
                        arrayOf(
                            PositionData(
                                relayEnd.lat, relayEnd.lng
                            )
                        )
                    )
                    relatMarker?.setMap(aMap)
                    relatMarker?.refresh()
                    relatMarker?.draw()
                    // The anchor is set after draw(), shifting the label sideways from the icon at
                    // the same point.
                    relatMarker?.setAnchor(-0.2f, 0.5f)
                }

            }
        }
    }

    /**
     * 更新订单状态及图标
     */
    private fun updateRouteState() {
        // Does nothing until a manager exists. PICKUP_PASSENGER shows the start markers and hides
        // the end ones, SEND_PASSENGER does the reverse, and any other status leaves the alphas
        // unchanged.
        routeManager?.apply {
            // Anchor (0.5, 0.73) centres the icon horizontally and pins it 73% of the way down its
            // height.
            this.startPointMarker?.setAnchor(0.5f, 0.73f)
            this.endPointMarker?.setAnchor(0.5f, 0.73f)
            order?.paxOrderInfo?.orderStatus.also {
                if (it == "PICKUP_PASSENGER") {
                    this.startPointMarker?.setAlpha(1f)
                    this.endPointMarker?.setAlpha(0f)
                    hlAddressMarker?.setAlpha(1f)
                    endHlAddressMarker?.setAlpha(0f)


                } else if (it == "SEND_PASSENGER") {
                    this.startPointMarker?.setAlpha(0f)
                    this.endPointMarker?.setAlpha(1f)
                    hlAddressMarker?.setAlpha(0f)
                    endHlAddressMarker?.setAlpha(1f)
                }
            }
            // A null status is mapped as an empty string before HLSCTXUtils.orderStatusToStep
            // converts it to the manager's step.
            this.setOrderState(
                HLSCTXUtils.orderStatusToStep(order?.paxOrderInfo?.orderStatus ?: ""))

            //调整起点和终点mark的优先级别 Zindex值大的会在高处显示
            this.startPointMarker?.setZIndex(30f)
            // The end marker (35) draws above the start marker (30) where they overlap.
            this.endPointMarker?.setZIndex(35f)

        }
    }

    /**
     * 初始化行程管理类
     */
    private fun initRouteManager() {
        // Needs both order and option. Without them the call returns and any existing manager is
        // left untouched.
        if (order == null || option == null) {
            return
        }
        try {
            val builder =
                RouteOverlayOptions().apply {
                    carIcon(option?.carIcon())
                    startPointIcon(option?.startPointIcon())
                    // vehicleIsNormal == 1 selects the normal-order path here, in the
                    // OrderProperty choice and in the setOrderProperty overload below.
                    var isNormalOrder = order?.vehicleIsNormal == 1
                    if (isNormalOrder) {
                        //设置 光圈类型是否需要展示
                        setWayPointVisible(true)
                    }
                    endPointIcon(option?.endPointIcon())
                    setStartWayPointDescriptor(option?.startWayPointIcon())
                    setEndWayPointDescriptor(option?.endWayPointIcon())
                    //是否显示底图路况
                    val unknownRes: BitmapDescriptor?
                    if (!mTrafficIconsEnabled) {
                        // With traffic icons off, the default route texture and every
                        // traffic-level texture use one blank 1×1 bitmap.
                        placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                        val placeRes =
                            BitmapDescriptorFactory.fromBitmap(placeholderBitmap)
                        defaultRouteRes(placeRes)
                        smoothTrafficRes(placeRes)
                        slowTrafficRes(placeRes)
                        jamTrafficRes(placeRes)
                        veryJamTrafficRes(placeRes)
                        unknownRes = placeRes
                    } else {
                        defaultRouteRes(option?.trafficDisplayOption()?.defaultRouteIcon())
                        smoothTrafficRes(option?.trafficDisplayOption()?.smoothTrafficIcon())
                        slowTrafficRes(option?.trafficDisplayOption()?.slowTrafficIcon())
                        jamTrafficRes(option?.trafficDisplayOption()?.jamTrafficIcon())
                        veryJamTrafficRes(option?.trafficDisplayOption()?.veryJamTrafficIcon())
                        unknownRes = option?.trafficDisplayOption()?.unknownTrafficIcon()
                    }

                    unknownTrafficRes(unknownRes)
                    walkRouteRes(option?.walkRouteIcon())
                    infoWindowAdapter(option?.infoWindowAdapter())
                    // A null width from the option falls back to 50f.
                    routeLineWidth(option?.routeLineWidth() ?: 50f)
                    forceZoomToSpanWhenRouteUpdate(true)
                    //设置路线内边距
                    margin(
                        option?.routeMarginLeft() ?: DEFAULT_ROUTE_PADDING,
                        option?.routeMarginRight() ?: DEFAULT_ROUTE_PADDING,
                        option?.routeMarginTop() ?: DEFAULT_ROUTE_PADDING,
                        option?.routeMarginBottom() ?: DEFAULT_ROUTE_PADDING
                    )
                    setAutoZoomToSpanEnable(true)
                    // Asks the SDK to refresh the driver position every 3000 ms.
                    intervalForRefreshDriverPosition(3000)
                }
            // The driver order id is used for both order types.
            val orderId: String? = order?.driverOrderId
            var orderProperty: OrderProperty?
            if (order?.vehicleIsNormal == 1) {
                // Normal orders get OrderProperty with first argument 0 and no UserInfo. Other
                // orders get 1 plus a UserInfo built from the passenger order id and start and end
                // points.
                orderProperty = OrderProperty(
                    0,
                    orderId)
            } else {
                val paxOrderId: String? = order?.paxOrderInfo?.paxOrderId
                val startLatLng: LatLng? = order?.paxOrderInfo?.startPos?.toGDLatLng()
                val endLatLng: LatLng? = order?.paxOrderInfo?.endPos?.toGDLatLng()
                val info = UserInfo(
                    paxOrderId,
                    startLatLng,
                    endLatLng,
                    0,
                    0
                )

                orderProperty = OrderProperty(
                    1,
                    orderId,
                    info)
            }

            // Disables SCTX keep-alive before the manager is created.
            SCTXConfig.setKeepAliveEnable(false)
            //创建线路管理对象
            val start =
                MapFactory.createPassengerRouteManager(context, aMap, builder)
            //是否显示步行线
            start.setWalkRouteLineEnable(option?.walkRouteLineEnabled() ?: false)
            //自动缩放到合适范围的时间间隔
            start.setAutoZoomToSpanInterval(option?.autoZoomToSpanInterval() ?: 10 * 1000)


            //设置司机线路规划等线路回调
            start.setPassengerOverlayRouteCallback(object :
                PassengerRouteManager.PassengerRouteCallback {
                // Stores the position and reports it with the last known ETA values. Any exception
                // is caught here, so a tracking failure is not thrown back into the SDK callback.
                override fun onDriverPositionChange(latlng: LatLng?) {
                    driverCall=latlng
                    HLSCTXLog.log("onDriverPositionChange - ${latlng.toString()}")
                    try {
                        val duration = sctxETA.duration.toString()
                        val distance = sctxETA.distance.toString()
                        val status = order?.paxOrderInfo?.orderStatus ?: ""
                        HLSCTXDriPosUbt.trackDriverPosition(status, duration, distance, latlng, order)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                /**
                 * 请求路线错误回调
                 * @param errorCode : 错误码
                 * @param errorInfo : 错误信息
                 */
                override fun onError(errorCode: Int, errorInfo: String?) {
                    // errorCode 0 counts as success. Only the first 0 after a release records the
                    // driver timestamp and sends the loading-done event, because isFirst is reset
                    // only in release().
                    HLSCTXLog.log("onError - $errorCode - $errorInfo")

                    if (errorCode != 0) {
                        sendAMapErrorEvent(errorCode, errorInfo)
                    } else {
                        if (!isFirst) {
                            isFirst = true
                            HLSCTXPassengerManager.updateDriverPositionTimestamp(start.driverPositionUpdateTimestamp)
                            sendLoadingDoneEvent()
                        }
                    }

                    // ignoreCodes contains 0, so successes never count. With a maximum count of 3,
                    // the third counted error downgrades; errorNum is not reset here, so every
                    // later counted error downgrades again.
                    if (!ignoreCodes.contains(errorCode)) {
                        errorNum++
                        if (errorNum >= HLSCTXConfig.getMaxErrorCount()) {
                            //错误超过预定值，开始降级
                            sendGdDowngradeEvent()
                            HLSCTXPassengerManager.downgrade()
                            HLSCTXPassengerManager.refresh()
                        }
                    }
                }

                /**
                 * 请求规划路线成功返回后信息的回调
                 */
                override fun onRouteStatusChange(
                    statusInfo: Int,
                    passedTime: Float,
                    timestamp: Long,
                    remainingDistance: Float,
                    estimatedTime: Long
                ) {
                    HLSCTXLog.log("onRouteStatusChange - $statusInfo $passedTime $timestamp $remainingDistance $estimatedTime")
                    // A fresh model is built on each update, so an object handed to the callback
                    // earlier keeps its old values.
                    sctxETA = HLSCTXETAModel().apply {
                        duration = estimatedTime
                        distance = remainingDistance
                    }
                    callback?.onETAChanged(sctxETA)

                    // pos is "lng,lat" with six decimals; Locale.ENGLISH keeps a dot separator. A
                    // driver at lat 31.2, lng 121.5 gives "121.500000,31.200000", and no position
                    // gives "".
                    val pos = if (driverCall != null) {
                        String.format(
                            Locale.ENGLISH,
                            "%.6f,%.6f",
                            driverCall?.longitude,
                            driverCall?.latitude
                        )
                    } else {
                        ""
                    }
                    sendETAEvent(
                        estimatedTime.toString(),
                        remainingDistance.toString(),
                        pos,
                        getDriverUpdateTime().toString()
                    )
                }
            })

            // Normal orders also pass start and end coordinates and names, with empty names when
            // shortAddress is null. An exception here is only printed, and the manager is kept
            // without an order property.
            if (order?.vehicleIsNormal == 1) {
                var startPos: LatLng?
                var endPos: LatLng?
                var startName: String?
                var endName: String?
                try {
                    startPos = order?.paxOrderInfo?.startPos?.toGDLatLng()
                    endPos = order?.paxOrderInfo?.endPos?.toGDLatLng()
                    startName = order?.paxOrderInfo?.startPos?.shortAddress ?: ""
                    endName = order?.paxOrderInfo?.endPos?.shortAddress ?: ""
                    start.setOrderProperty(orderProperty,
                        startPos,
                        endPos,
                        startName,
                        endName)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                start.setOrderProperty(orderProperty)
            }
            // The old manager is destroyed only after the new one is configured, then replaced.
            // Markers are redrawn for the new order.
            routeManager?.destroy()
            routeManager=start
            updateAddressJTMarker()
            updateRelayJTMarkers()
        } catch (e: Exception) {
            // Any failure during setup is reported as error -1100. If it happens before the swap
            // above, the previous manager stays in place.
            sendAMapErrorEvent(-1100, e.toString())
        }
    }

    /**
     * 缩放到合适的屏幕显示比例
     */
    fun zoomToRoute() {
        routeManager?.zoomToSpan()
    }

    /**
     * 开始
     */
    fun start() {
        // A repeated call is ignored. The start event is sent before the manager is built, using
        // whatever order is current.
        if (isStart) {
            return
        }
        sendStartEvent()
        isStart = true
        initRouteManager()
        // Applies marker alpha, order step and z-index to the manager that was just built.
        updateRouteState()
        routeManager?.startPointMarker?.setClickable(false)

    }

    /**
     * Lets the next start() rebuild the route manager without clearing order, option or markers.
     */
    fun resetStarted() {
        isStart = false
    }

    /**
     * 释放
     */
    fun release() {
        // Resets the counters and flags so a later start() sends loading-done again and counts
        // errors from zero.
        isFirst = false
        isStart = false
        errorNum = 0
        hlAddressMarker?.remove()
        endHlAddressMarker?.remove()
        relayHlIconMarkerItem?.remove()
        relatMarker?.remove()
        routeManager?.destroy()
        routeManager = null
        // Clearing callback, option and order means initRouteManager returns early until setOption
        // and setOrder are called again. aMap, driverCall and sctxETA are kept.
        callback = null
        option = null
        order = null
        // Frees the placeholder pixels. A later start() with traffic icons off creates a new one.
        placeholderBitmap?.recycle()
        placeholderBitmap = null
    }

    /**
     * 获取司机坐标
     */
    @Deprecated("废弃", ReplaceWith("getDriverPos()"))
    fun getDriverPos(): LatLng {
        // Returns (0.0, 0.0) when no driver position has been received.
        return driverCall ?: LatLng(0.0, 0.0)
    }

    /**
     * 获取司机坐标
     */
    fun getDriverPosition(): HLBasePosition? {
        // Returns null rather than a zero position when no driver position is known.
        driverCall ?: return null
        return HLBasePosition().also {
            it.lat = driverCall?.latitude ?: 0.0
            it.lng = driverCall?.longitude ?: 0.0
        }
    }

    /**
     * 给外部提供的获取司机轨迹的时间戳
     */
    fun getDriverUpdateTime(): Long {
        // Returns 0 when there is no manager or reading the timestamp throws.
        routeManager ?: return 0L
        return try {
            routeManager?.driverPositionUpdateTimestamp ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }

    /**
     * 发送司机轨迹加载完成事件
     */
    private fun sendLoadingDoneEvent() {
        // loadingDone is the milliseconds elapsed since HLSCTXPassengerManager.getStartTime(),
        // with sctxType "1". The event is converted and tracked the same way as
        // sendAMapErrorEvent.
        val event: HLMapEvent? = HLSCTXCustomEventValues.HL_SCTX_PAX_LOADING_DONE.apply {
            businessInfo = (HLSCTXUtils.buildPaxOrderParams(order) + mapOf(
                "loadingDone" to
                    (System.currentTimeMillis() - HLSCTXPassengerManager.getStartTime()).toString(),
                "sctxType" to "1"
            )) as HashMap<String, String>
        }
        if (event != null) {
            val businessInfo = event.businessInfo
            val ubtEvent = if (event.javaClass.isAssignableFrom(HLMapCustomEvent::class.java)) {
                val customEvent = event as HLMapCustomEvent
                BasePointUbtEvent(customEvent.pointId, customEvent.categoryId).apply {
                    putBusinessInfo(businessInfo)
                }
            } else {
                null
            }
            if (ubtEvent != null) {
                HiUBT.getInstance().track(ubtEvent)
            }
        }
    }



    /**
     * 发送降级GD事件
     */
    private fun sendGdDowngradeEvent() {
        // Carries only the order params and is sent just before
        // HLSCTXPassengerManager.downgrade().
        val event: HLMapEvent? = HLSCTXCustomEventValues.HL_SCTX_PAX_GD_DOWNGRADE.apply {
            businessInfo = HLSCTXUtils.buildPaxOrderParams(order)
        }
        if (event != null) {
            val businessInfo = event.businessInfo
            val ubtEvent = if (event.javaClass.isAssignableFrom(HLMapCustomEvent::class.java)) {
                val customEvent = event as HLMapCustomEvent
                BasePointUbtEvent(customEvent.pointId, customEvent.categoryId).apply {
                    putBusinessInfo(businessInfo)
                }
            } else {
                null
            }
            if (ubtEvent != null) {
                HiUBT.getInstance().track(ubtEvent)
            }
        }
    }

    /**
     * 发送开始事件
     */
    private fun sendStartEvent() {
        // Carries only the order params. It is sent from start() before the route manager is
        // built.
        val event: HLMapEvent? = HLSCTXCustomEventValues.HL_SCTX_PAX_START.apply {
            businessInfo = HLSCTXUtils.buildPaxOrderParams(order)
        }
        if (event != null) {
            val businessInfo = event.businessInfo
            val ubtEvent = if (event.javaClass.isAssignableFrom(HLMapCustomEvent::class.java)) {
                val customEvent = event as HLMapCustomEvent
                BasePointUbtEvent(customEvent.pointId, customEvent.categoryId).apply {
                    putBusinessInfo(businessInfo)
                }
            } else {
                null
            }
            if (ubtEvent != null) {
                HiUBT.getInstance().track(ubtEvent)
            }
        }
    }

    companion object {
        /**
         * Padding used for each side whose route margin the option returns as null.
         */
        const val DEFAULT_ROUTE_PADDING = 50
    }
}
