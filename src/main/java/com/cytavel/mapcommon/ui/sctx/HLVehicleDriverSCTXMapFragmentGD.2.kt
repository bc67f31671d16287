package com.cytavel.mapcommon.ui.sctx

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.ParallelRoadListener
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.NaviInfo
import com.amap.sctx.SCTXNaviViewListener
import com.amap.sctx.SCTXNaviViewOptions
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.map.navigator.ubt.HLNaviUbtUtil
import com.cytavel.mapcommon.model.api.order.NaviSettingModel
import com.cytavel.mapcommon.ui.widget.sctx.HLSCTXNaviView
import com.cytavel.publicbundle.observer.model.AppState
import com.cytavel.support.kotlin.extensions.runDelayed
import com.cytavel.vehicle.middle.amap.navi.config.BroadcastMode
import com.cytavel.vehiclemap.component.sctx.HLVehicleDriverSCTXMapFragment
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleDriverSCTXUIOptions
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleEtaInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleNaviInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.WaypointInfoModel
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.codehaus.jackson.map.ObjectMapper

class HLVehicleDriverSCTXMapFragmentGD : HLVehicleDriverSCTXMapFragment(), AMapNaviListener,
    ParallelRoadListener, SCTXNaviViewListener {

    companion object {

        /**
         * 5000 ms, that is 5 s.
         */
        const val REFRESH_INTERVAL = 5000L

        const val CODE_ORDER_ARRIVED = 2184

        const val CODE_ORDER_CHANGED = 2201

        /**
         * 是否开启调试
         */
        const val DEBUG = true

        const val BIZ_TYPE = "2"

        const val ORDER_TYPE_4 = "4"

        const val EMPTY_TEXT = ""

        const val TAG = "HLTaxiSctxFragment"
    }

    /**
     * 页面ubt工具类
     */
    private var hlNaviUbtUtil: HLNaviUbtUtil? = null

    /**
     * 当前播报模式
     * @see com.cytavel.vehicle.middle.amap.navi.config.BroadcastMode
     */
    private var broadcastMode = -1

    /**
     * 是否静音播报
     */
    private var isMute = false

    /**
     * 用于记录最新的导航设置
     */
    private var naviSettingModel: NaviSettingModel? = null

    private var naviView: HLSCTXNaviView? = null

    /**
     * ui部分配置项
     */
    private var uiOptions: HLVehicleDriverSCTXUIOptions? = null

    /**
     * 导航引擎
     */
    private var userNavi: AMapNavi? = null

    private var hasArrivedWaypoint = false

    private lateinit var coroutineSupport: CoroutineSupport

    private var lastNaviLocation: AMapNaviLocation? = null

    private fun addBackgroundObserver() {
        coroutineSupport.launch {
            try {
                // observeForever does not follow a lifecycle; removeBackgroundObserver must run,
                // or statusObserver stays registered.
                AppState.getInstance().backGroundState.observeForever(statusObserver)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun removeBackgroundObserver() {
        coroutineSupport.launch {
            try {
                AppState.getInstance().backGroundState.removeObserver(statusObserver)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * 监听地图刷新完成
     */
    private suspend fun checkInitializingFinish(): Boolean {
        // Suspends the caller until refreshFlag is false, polling every 10 ms. The do-while always
        // waits at least one 10 ms tick, and the result is always true.
        return suspendCancellableCoroutine<Boolean> { continuation ->
            lifecycleScope.launch {
                do {
                    // 如果是正在刷新，循环等待，不能做其他处理
                    delay(10)
                } while (refreshFlag.get())
                continuation.resume(true)
            }
        }
    }

    /**
     * 初始化界面View调用Action
     */
    private fun onInitViewClicked(view: View) {
        // The click action is deferred through runDelayed rather than run in the click call.
        runDelayed {
            initViewClickAction()
        }
    }

    /**
     * 将map转为json字符串
     */
    private fun hashMapToJsonStr(params: HashMap<String, out Any?>): String {
        // Any serialization failure yields an empty string instead of an exception.
        return try {
            ObjectMapper().writeValueAsString(params)
        } catch (ex: Exception) {
            EMPTY_TEXT
        }
    }

    private fun setBroadcastMode(newMode: Int) {
        // isMute and broadcastMode are recorded even when userNavi is still null, so the chosen
        // mode is kept without an engine.
        isMute = newMode == BroadcastMode.muteMode()
        if (userNavi != null) {
            userNavi?.setBroadcastMode(newMode)
        }
        broadcastMode = newMode
    }

    private fun updateNaviInfo(naviInfo: NaviInfo) {
        val step = naviInfo.curStep
        val link = naviInfo.curLink
        // Uses the current step and link indices to find the link being driven. A null path, steps
        // or links yields a null roadClass and linkType, which are still passed to the converters.
        val currentAmapNaviLink = userNavi?.naviPath?.steps?.get(step)?.links?.get(link)
        val roadClass = currentAmapNaviLink?.roadClass
        val linkType = currentAmapNaviLink?.linkType
        val etaBasicInfo = etaLiveData()
        val naviExtendInfo = naviInfoLiveData()
        val naviExtendInfoModel = HLVehicleNaviInfoModel()

        // Priority order: after a waypoint is reached, -1 is posted for both distance and time;
        // otherwise the first via point's figures are used; with no via points, the remainder of
        // the whole path is used.
        if (hasArrivedWaypoint) {
            etaBasicInfo.postValue(HLVehicleEtaInfoModel(-1, -1))
            naviExtendInfoModel.remainingDistance = -1
            naviExtendInfoModel.estimatedTime = -1
        } else if (naviInfo.toViaInfo != null && naviInfo.toViaInfo.isNotEmpty()) {
            etaBasicInfo.postValue(
                HLVehicleEtaInfoModel(naviInfo.toViaInfo[0].distance, naviInfo.toViaInfo[0].time)
            )
            naviExtendInfoModel.remainingDistance = naviInfo.toViaInfo[0].distance
            naviExtendInfoModel.estimatedTime = naviInfo.toViaInfo[0].time
        } else {
            etaBasicInfo.postValue(
                HLVehicleEtaInfoModel(naviInfo.pathRetainDistance, naviInfo.pathRetainTime)
            )
            naviExtendInfoModel.remainingDistance = naviInfo.pathRetainDistance
            naviExtendInfoModel.estimatedTime = naviInfo.pathRetainTime
        }
        naviExtendInfoModel.roadClass = roadClass.toRoadClass()
        naviExtendInfoModel.linkType = linkType.toLinkType()

        naviExtendInfo.postValue(naviExtendInfoModel)

        val waypoints = arrayListOf<WaypointInfoModel>()

        naviInfo.toViaInfo?.forEach {
            waypoints.add(WaypointInfoModel(it.viaIndex, it.distance, it.time))
        }

        // An empty list is never posted, so observers keep the last non-empty waypoint list once
        // no via points remain.
        if (waypoints.size > 0) {
            waypointLiveData().postValue(waypoints)
            waypointSummaryLiveData().postValue(waypoints.l())
        }
    }

    /**
     * 车头朝向
     */
    private fun applyNaviAngleMode(naviAngleMode: SCTXNaviViewOptions.NaviAngleMode) {
        getSctxNaviViewOptions().naviAngleMode = naviAngleMode
    }

    /**
     * 设置地图日夜模式
     */
    private fun applyNaviViewMapMode(naviViewMapMode: SCTXNaviViewOptions.NaviViewMapMode) {
        getSctxNaviViewOptions().naviViewMapMode = naviViewMapMode
    }

    /**
     * 应用导航设置选项
     */
    private fun applyNaviSetting(settingModel: NaviSettingModel?) {
        val currentSetting = naviSettingModel

        // On the first non-null setting every option is applied unconditionally. Later calls apply
        // only the fields that differ from the stored model.
        if (currentSetting == null && settingModel != null) {
            /** 第一次进页面进行设置 */
            applyPathPlanningStrategy(
                settingModel.drivingStrategy.contains(0),
                settingModel.drivingStrategy.contains(2),
                settingModel.drivingStrategy.contains(1),
                settingModel.drivingStrategy.contains(3),
                false
            )
            setBroadcastMode(
                when (settingModel.broadcastMode) {
                    0 -> BroadcastMode.detailMode()
                    1 -> BroadcastMode.conciseMode()
                    2 -> BroadcastMode.muteMode()
                    else -> BroadcastMode.detailMode()
                }
            )
            setAutoZoom(settingModel.autoZoomMap)
            // Any value other than 0 or 1 falls back to car-up.
            val angleMode = when (settingModel.trackingMode) {
                0 -> SCTXNaviViewOptions.NaviAngleMode.CAR_UP_MODE
                1 -> SCTXNaviViewOptions.NaviAngleMode.NORTH_UP_MODE
                else -> SCTXNaviViewOptions.NaviAngleMode.CAR_UP_MODE
            }
            applyNaviAngleMode(angleMode)
            // Any value other than 0, 1 or 2 falls back to AUTO.
            val mapMode = when (settingModel.mapViewModeType) {
                1 -> SCTXNaviViewOptions.NaviViewMapMode.DAY
                2 -> SCTXNaviViewOptions.NaviViewMapMode.NEIGHT
                0 -> SCTXNaviViewOptions.NaviViewMapMode.AUTO
                else -> SCTXNaviViewOptions.NaviViewMapMode.AUTO
            }
            applyNaviViewMapMode(mapMode)
            naviView?.setSCTXNaviViewOptions(getSctxNaviViewOptions())
            naviSettingModel = settingModel
        } else if (currentSetting != null && settingModel != null) {
            val oldStrategy: List<Int>? = currentSetting.drivingStrategy
            // Order is ignored: old [0, 2] and new [2, 0] have equal size and every new code is in
            // the old list, so the strategy is not reapplied.
            if (oldStrategy == null || oldStrategy.size != settingModel.drivingStrategy.size
                || (settingModel.drivingStrategy.isNotEmpty() && settingModel.drivingStrategy.any { !oldStrategy.contains(it) })
            ) {
                applyPathPlanningStrategy(
                    settingModel.drivingStrategy.contains(0),
                    settingModel.drivingStrategy.contains(2),
                    settingModel.drivingStrategy.contains(1),
                    settingModel.drivingStrategy.contains(3),
                    false
                )
            }
            if (currentSetting.broadcastMode != settingModel.broadcastMode) {
                val newMode = when (settingModel.broadcastMode) {
                    0 -> BroadcastMode.detailMode()
                    1 -> BroadcastMode.conciseMode()
                    2 -> BroadcastMode.muteMode()
                    else -> BroadcastMode.detailMode()
                }
                setBroadcastMode(newMode)
            }

            if (currentSetting.autoZoomMap != settingModel.autoZoomMap) {
                setAutoZoom(settingModel.autoZoomMap)
            }
            if (currentSetting.trackingMode != settingModel.trackingMode) {
                val newMode = when (settingModel.trackingMode) {
                    0 -> SCTXNaviViewOptions.NaviAngleMode.CAR_UP_MODE
                    1 -> SCTXNaviViewOptions.NaviAngleMode.NORTH_UP_MODE
                    else -> SCTXNaviViewOptions.NaviAngleMode.CAR_UP_MODE
                }
                applyNaviAngleMode(newMode)
            }

            if (currentSetting.mapViewModeType != settingModel.mapViewModeType) {
                val newMode = when (settingModel.mapViewModeType) {
                    1 -> SCTXNaviViewOptions.NaviViewMapMode.DAY
                    2 -> SCTXNaviViewOptions.NaviViewMapMode.NEIGHT
                    0 -> SCTXNaviViewOptions.NaviViewMapMode.AUTO
                    else -> SCTXNaviViewOptions.NaviViewMapMode.AUTO
                }
                this@HLVehicleDriverSCTXMapFragmentGD.applyNaviViewMapMode(newMode)
            }

            // The option setters only change getSctxNaviViewOptions(); the view is updated once
            // here if any of these three fields changed.
            if (currentSetting.autoZoomMap != settingModel.autoZoomMap
                || currentSetting.trackingMode != settingModel.trackingMode
                || currentSetting.mapViewModeType != settingModel.mapViewModeType
            ) {
                naviView?.setSCTXNaviViewOptions(getSctxNaviViewOptions())
            }
            // Stored after applying, so the next call diffs against this model.
            naviSettingModel = settingModel
        }
        // Runs even when settingModel is null and nothing was applied.
        uploadNaviSettings()
    }

    /**
     * 上报订单数据到ubt
     */
    private fun reportBusinessInfo(bizInfo: HLSCTXUbtBizInfo) {
        // A failure while building or sending the business info is printed and dropped; with
        // hlNaviUbtUtil null nothing is sent.
        try {
            val businessMap = hashMapOf(
                "business_line" to bizInfo.businessLine,
                "business_sce" to bizInfo.businessScene,
                "paxOrderId" to bizInfo.paxOrderId,
                "driverOrderId" to bizInfo.driverOrderId
            )
            hlNaviUbtUtil?.setBusinessInfo(hashMapToJsonStr(businessMap))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
