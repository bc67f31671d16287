package com.cytavel.mapcommon.ui.sctx

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.ParallelRoadListener
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.sctx.DriverRouteManager
import com.amap.sctx.SCTXNaviViewListener
import com.amap.sctx.SCTXNaviViewOptions
import com.amap.sctx.SCTXRelayOrderInfo
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.majia.R
import com.cytavel.map.navigator.ubt.HLNaviUbtUtil
import com.cytavel.map.sctx.driver.model.HLSCTXPosition
import com.cytavel.map.sctx.enum_.HLSCTXPointType
import com.cytavel.mapcommon.model.api.order.NaviSettingModel
import com.cytavel.mapcommon.ui.widget.sctx.VehicleCustomNaviView
import com.cytavel.vehicle.middle.amap.navi.config.BroadcastMode
import com.cytavel.vehiclemap.component.sctx.HLVehicleDriverSCTXMapFragment
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleUpdateStartEntity
import com.cytavel.vehiclemap.component.ubt.MapUbt
import com.cytavel.vehiclemap.component.ubt.ubtNaviModel

/**
 * 说明:高德打车导航组件
 */
class HLVehicleDriverSCTXMapFragmentGD : HLVehicleDriverSCTXMapFragment(), AMapNaviListener, ParallelRoadListener,
    SCTXNaviViewListener {

    companion object {
        const val TAG = "HLTaxiSctxFragment"
        const val REFRESH_INTERVAL_MS = 5 * 1000L
        const val CODE_ORDER_CHANGED = 2201
        const val CODE_ORDER_ARRIVED = 2184
        const val DEBUG_ENABLED = true
        const val BIZ_TYPE_DRIVING = "2"
        const val BIZ_TYPE_WAITING = "1"
    }

    private var orderInfo: HLVehicleOrderInfoModel? = null

    /**
     * Set by notifyParallelRoad: 0 when nothing is shown, 1 when the main/auxiliary icon is shown,
     * 2 when only the elevated icon is shown.
     */
    private var mRouteIndex: Int = 0

    private var baseRouteIndex = 0

    /**
     * true:辅路
     * false:主路
     */
    private var auxRoadShown = false
    private var elevatedRoadShown = false
    private var isNaviPaused = false
    private var lastLocation: AMapNaviLocation? = null
    private var isCancelled = false
    private var driverRouteManager: DriverRouteManager? = null
    private var customNaviView: VehicleCustomNaviView? = null
    private var naviUbtUtil: HLNaviUbtUtil? = null
    private var naviSettingModel: NaviSettingModel? = null

    override fun onOrderStartUpdated(updateStartEntity: HLVehicleUpdateStartEntity) {
        try {
            //更新起点信息
            val orderId = updateStartEntity.orderId
            val driverId = updateStartEntity.driverId
            val position = HLSCTXPosition().apply {
                // A missing start position falls back to 0.0 coordinates and empty strings instead
                // of skipping the update.
                lat = updateStartEntity.startPosition?.lat ?: 0.0
                lng = updateStartEntity.startPosition?.lng ?: 0.0
                poiId = updateStartEntity.startPosition?.poiId ?: ""
                shortAddress = updateStartEntity.startPosition?.shortAddress ?: ""
            }
            // If this throws, the relay order info below is never set. The catch only prints, so
            // the caller never sees the failure.
            updatePointPosition(orderId, driverId, position, HLSCTXPointType.START)

            driverRouteManager?.setRelayOrderInfo(
                SCTXRelayOrderInfo(
                    MD5Utils.md5(updateStartEntity.orderId),
                    LatLng(
                        updateStartEntity.startPosition?.lat ?: 0.0,
                        updateStartEntity.startPosition?.lng ?: 0.0
                    )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun resetOrderState() {
        onOrderStatusChanged(Pair(170, HLVehiclePaxOrderInfoModel()))
        // The status change is dispatched before cancelFlag is raised.
        cancelFlag.set(true)
    }

    override fun onPaxPickedUp(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        onOrderStatusChanged(Pair(50, paxOrderInfoModel))
    }

    override fun switchToNaviMode() {
        lifecycleScope.launchWhenResumed {
            // Waits for initialization so naviView is set up before its mode is read.
            awaitInitializingFinish()
            val naviView = this@HLVehicleDriverSCTXMapFragmentGD.naviView
            // The mode is only changed when it differs, so repeated calls do nothing.
            if (naviView?.currentViewMode != 1) {
                naviView?.changeViewMode(1)
            }
        }
    }

    override fun onPaxArrived2(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        onOrderStatusChanged(Pair(60, paxOrderInfoModel))
    }

    override fun switchToSctxMode() {
        lifecycleScope.launchWhenResumed {
            awaitInitializingFinish()
            val naviView = this@HLVehicleDriverSCTXMapFragmentGD.naviView
            if (naviView?.currentViewMode != 0) {
                naviView?.changeViewMode(0)
            }
        }
    }

    override fun onPaxCancelled(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        onOrderStatusChanged(Pair(-1, paxOrderInfoModel))
    }

    fun uploadNaviSettings() {
        val model = ubtNaviModel().apply {
            // When orderInfo is null, Kotlin's toString on a null value sends the text "null".
            orderId = orderInfo?.driverOrderId.toString()
            driverId = orderInfo?.driverUserId.toString()
            // Any business type not listed here reports source 0.
            source = when (orderInfo?.bizType) {
                "MAP_BUSINESS_TYPE_HITCH_EXPRESS" -> 3
                // 打车
                "MAP_BUSINESS_TYPE_TAXI" -> 4
                "biz_eco" -> 2
                "biz_hitch" -> 1

                else -> 0
            }
            // Modes other than car direction report 0, the same as north direction.
            head = when (sctxNaviViewOptions.naviAngleMode) {
                SCTXNaviViewOptions.NaviAngleMode.CAR_DIRECTION -> 1
                SCTXNaviViewOptions.NaviAngleMode.NORTH_DIRECTION -> 0
                else -> 0
            }
            dayNight = when (sctxNaviViewOptions.naviViewMapMode) {
                SCTXNaviViewOptions.NaviViewMapMode.MAP_MODE_DAY -> 1
                SCTXNaviViewOptions.NaviViewMapMode.MAP_MODE_NIGHT -> 2
                SCTXNaviViewOptions.NaviViewMapMode.MAP_MODE_AUTO -> 0
                else -> 0
            }
            // This reports the base route index, not mRouteIndex from the parallel-road status.
            strategy = baseRouteIndex
            // With no setting model, the default broadcast mode is reported.
            broadcast = naviSettingModel?.broadcastMode ?: BroadcastMode.getDefaultMode()
        }
        MapUbt.ubtNaviSettings(model)
    }

    override fun showPaxPosition(hLVehiclePaxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        // Work is deferred until the fragment is resumed, so calls made in the background take
        // effect on return.
        lifecycleScope.launchWhenResumed {
            showPaxPositionBlock(hLVehiclePaxOrderInfoModel, this@HLVehicleDriverSCTXMapFragmentGD)
        }
    }

    override fun refreshRoute() {
    }

    override fun hidePaxPosition(hLVehiclePaxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        lifecycleScope.launchWhenResumed {
            hidePaxPositionBlock(hLVehiclePaxOrderInfoModel, this@HLVehicleDriverSCTXMapFragmentGD)
        }
    }

    override fun hideCross() {
        customNaviView?.hideCross()
    }

    override fun hideLaneInfo() {
        customNaviView?.hideLaneInfo()
    }

    override fun hideModeCross() {
        customNaviView?.hideModeCross()
    }

    override fun notifyParallelRoad(parallelRoadType: Int) {

    }

    override fun notifyParallelRoad(aMapNaviParallelRoadStatus: AMapNaviParallelRoadStatus) {
        when {

            // No parallel or elevated road, so both views are hidden. auxRoadShown and
            // elevatedRoadShown keep their last values here.
            aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag() == 0 && aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag() == 0 -> {
                mRouteIndex = 0
                view?.findViewById<ImageView>(R.id.parallelView)?.visibility = View.GONE
                view?.findViewById<ImageView>(R.id.parallelViewAbove)?.visibility = View.GONE
            }

            // This branch has to stay ahead of the two single-flag branches below, or a status
            // with both flags set would only get the elevated icon. Here the upper view takes the
            // elevated icon and the lower view the main/auxiliary icon.
            aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag() != 0 && aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag() != 0 -> {

                // Flag values other than 1 or 2 leave the previous image in place, but the view is
                // still made visible below.
                when (aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag()) {

                    1 -> {
                        view?.findViewById<ImageView>(R.id.parallelView)?.setImageResource(R.drawable.navi_road_switch_aux_day)
                        auxRoadShown = true
                        naviUbtUtil?.ubtNaviRoadExpose(true)
                    }
                    2 -> {
                        view?.findViewById<ImageView>(R.id.parallelView)?.setImageResource(R.drawable.navi_road_switch_main_day)
                        auxRoadShown = false
                        naviUbtUtil?.ubtNaviRoadExpose(false)
                    }
                }

                when (aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag()) {

                    1 -> {
                        view?.findViewById<ImageView>(R.id.parallelViewAbove)?.setImageResource(R.drawable.navi_road_switch_under_elevated_day)
                        elevatedRoadShown = true
                        naviUbtUtil?.ubtNaviBridgeExpose(true)
                    }
                    2 -> {
                        view?.findViewById<ImageView>(R.id.parallelViewAbove)?.setImageResource(R.drawable.navi_road_switch_up_elevated_day)
                        elevatedRoadShown = false
                        naviUbtUtil?.ubtNaviBridgeExpose(false)
                    }
                }

                mRouteIndex = 1
                view?.findViewById<ImageView>(R.id.parallelView)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.parallelViewAbove)?.visibility = View.VISIBLE
            }

            // Only the elevated flag is set, so its icon goes in the lower parallelView and the
            // upper view is hidden. mRouteIndex becomes 2 to mark this layout.
            aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag() != 0 -> {
                view?.findViewById<ImageView>(R.id.parallelViewAbove)?.visibility = View.GONE

                when (aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag()) {

                    1 -> {
                        view?.findViewById<ImageView>(R.id.parallelView)?.setImageResource(R.drawable.navi_road_switch_under_elevated_day)
                        elevatedRoadShown = true
                        naviUbtUtil?.ubtNaviBridgeExpose(true)
                    }
                    2 -> {
                        view?.findViewById<ImageView>(R.id.parallelView)?.setImageResource(R.drawable.navi_road_switch_up_elevated_day)
                        elevatedRoadShown = false
                        naviUbtUtil?.ubtNaviBridgeExpose(false)
                    }
                }

                mRouteIndex = 2
                view?.findViewById<ImageView>(R.id.parallelView)?.visibility = View.VISIBLE
            }

            aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag() != 0 -> {
                view?.findViewById<ImageView>(R.id.parallelViewAbove)?.visibility = View.GONE

                when (aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag()) {

                    1 -> {
                        view?.findViewById<ImageView>(R.id.parallelView)?.setImageResource(R.drawable.navi_road_switch_aux_day)
                        auxRoadShown = true
                        naviUbtUtil?.ubtNaviRoadExpose(true)
                    }
                    2 -> {
                        view?.findViewById<ImageView>(R.id.parallelView)?.setImageResource(R.drawable.navi_road_switch_main_day)
                        auxRoadShown = false
                        naviUbtUtil?.ubtNaviRoadExpose(false)
                    }
                }

                mRouteIndex = 1
                view?.findViewById<ImageView>(R.id.parallelView)?.visibility = View.VISIBLE
            }
        }
    }
}
