package com.cytavel.mapcommon.ui.sctx

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.ParallelRoadListener
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.sctx.SCTXNaviViewListener
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.map.navigator.model.HLNaviLocation
import com.cytavel.map.navigator.ubt.HLNaviUbtUtil
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManagerUtil
import com.cytavel.mapcommon.ui.widget.sctx.HLSCTXNaviView
import com.cytavel.mapcommon.ui.widget.sctx.VehicleCustomNaviView
import com.cytavel.mapcommon.util.MapABUtil
import com.cytavel.mapcommon.util.VehicleZoomToSpanManagerGD
import com.cytavel.vehiclemap.component.sctx.HLVehicleDriverSCTXMapFragment
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleDriverSCTXUIOptions

class HLVehicleDriverSCTXMapFragmentGD : HLVehicleDriverSCTXMapFragment(), AMapNaviListener,
    ParallelRoadListener, SCTXNaviViewListener {

    companion object {
        const val TAG = "HLTaxiSctxFragment"
        const val REFRESH_INTERVAL_MS = 5000L
        const val CODE_ORDER_CHANGED = 2201
        const val CODE_ORDER_ARRIVED = 2184
        const val BIZ_TYPE_ARRIVED = "3"
        const val BIZ_TYPE_DRIVING = "2"
        const val BIZ_TYPE_WAITING = "1"
        const val EMPTY_STRING = ""


        /**
         * Create instance with config.
         *
         * @param options UI options.
         */
        fun newInstance(options: HLVehicleDriverSCTXUIOptions? = null): HLVehicleDriverSCTXMapFragment =
            HLVehicleDriverSCTXMapFragmentGD().apply {
                // The padding is applied only when options carry one. A null options leaves the
                // map padding at its default.
                setUiOptions(options)
                getUiOptions()?.padding?.let {
                    setMapPadding(it)
                }
            }
    }


    /**
     * 导航视图
     */
    private var naviView: HLSCTXNaviView? = null

    /**
     * 导航UBT 类
     */
    private var naviUbtUtil: HLNaviUbtUtil? = null

    /**
     * 自定义导航视图
     */
    private var customNaviView: VehicleCustomNaviView? = null

    /**
     * 关闭导航按钮
     */
    private var closeButton: ImageView? = null

    /**
     * 刷新按钮
     */
    private var mOverviewView: ImageView? = null

    /**
     * 高德导航
     */
    private var aMapNavi: AMapNavi? = null

    /**
     * ubt
     */
    private var ubtBizInfo: HLSCTXUbtBizInfo? = null

    /**
     * 定位点
     */
    private var naviLocation: HLNaviLocation? = null

    private var broadcastMode = 0

    /**
     * 地图缩放管理类
     */
    private var zoomToSpanManager: VehicleZoomToSpanManagerGD? = null

    private var currentPoiId: String? = null

    private var pendingOrderId: String? = null

    /**
     * 协程
     */
    private val coroutineSupport = CoroutineSupport()

    /**
     * 测速摄像头是否处于超速状态
     */
    private var mIsInitialized = false

    /**
     * 是否显示刷新按钮
     */
    private var mIsFirstLoad = false

    /**
     *  是否进行一个超速还是不超速
     */
    private var intervalOverSpeed = false

    /**
     * AB实验开关
     */
    private var abTestEnabled = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //先隐藏一下自定义的视图
        customNaviView = getView()?.findViewById(R.id.customNaviUi);
        closeButton = getView()?.findViewById(R.id.naviClose);
        mOverviewView = getView()?.findViewById(R.id.naviRefresh);

        // Custom guidance, close and refresh views start hidden. onViewModeChange shows them
        // later.
        customNaviView?.visibility = View.GONE
        closeButton?.visibility = View.GONE
        mOverviewView?.visibility = View.GONE
        naviView = getView()?.findViewById(R.id.sctxNaviView)
        // The navi view must receive onCreate before its map is used for the load listener.
        naviView?.onCreate(savedInstanceState)
        naviView?.map?.setOnMapLoadedListener {
            this.postInitialized()
        }
        context?.apply {
            val refresh =
                getView()?.findViewById<LinearLayout>(R.id.ll_navi_refresh)
            refresh?.visibility = if (mIsFirstLoad) View.VISIBLE else View.GONE
            abTestEnabled = MapABUtil.isRouteGuideOpen(this)
        }
        initNaviViews()
        aMapNavi = activity?.applicationContext?.let { createAMapNavi(it) }
        //设置使用外部Tts
        aMapNavi?.setUseInnerVoice(false, true);
        aMapNavi?.addAMapNaviListener(this);
        aMapNavi?.addParallelRoadListener(this)
        if (aMapNavi != null) {
            Log.d(
                TAG,
                " 打车导航设备id " + AMapNavi.getDeviceId(activity?.applicationContext)
            )
        }
        context?.let {
            try {
                // A failure here is only logged, so the rest of view setup still runs.
                HLVehicleSelfStudyDriverManager.init(it.applicationContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //获取最新的地址来进行刷新地图
        lifecycleScope.launchWhenResumed {
            naviView?.apply {
                //获取当前定位点
                val location = LocationManagerUtil.getLastLocation(requireContext())

                if (location != null) {
                    // A zero latitude or longitude is treated as no fix, and the camera is not
                    // moved. A valid fix centres the map at zoom 12.
                    if (location.longitude != 0.0 && location.latitude != 0.0) {
                        map?.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(
                                    location.latitude,
                                    location.longitude
                                ), 12f
                            )
                        )
                    }
                }
            }
        }
        //监听订单状态改变
        orderStatusLiveData().observe(this) { onRoutePathChanged(it) }

        //添加Ubt
        naviUbtUtil = HLNaviUbtUtil()

        //添加统计UBT 业务信息
        ubtBizInfo = HLSCTXUbtBizInfo().apply {
            // The page is reported as the driving type ("2").
            setPageType(BIZ_TYPE_DRIVING)
            setPageCode(mapStatusCode())
        }.also {
            reportBusinessInfo(it)
        }
        //添加生命周期观察者
        addBackgroundObserver()
        naviUbtUtil?.ubtNaviPageEntry(currentPoiId, naviLocation)
    }

    override fun onResume() {
        // The navi view resumes before the fragment's own onResume runs.
        naviView?.onResume()
        super.onResume()
    }

    override fun onStartNavi(p0: Int) {
    }

    override fun onTrafficStatusUpdate() {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The map state is saved into the same bundle that onCreate reads on recreation.
        naviView?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onServiceAreaUpdate(p0: Array<out AMapServiceAreaInfo>?) {
    }


    override fun onReCalculateRouteForYaw() {
        //偏航上报
        naviUbtUtil?.ubtNaviYaw()
    }

    override fun onReCalculateRouteForTrafficJam() {
    }

    override fun onSCTXNaviViewLoaded() {
    }


    /**
     * A non-zero errorCode means the mode switch failed, so the UI is left as it is.
     */
    override fun onViewModeChange(errorCode: Int, currentMode: Int) {
        if (errorCode != 0) return

        when (currentMode) {
            0 -> {
                customNaviView?.visibility = View.GONE
                closeButton?.visibility = View.GONE
                mOverviewView?.visibility = if (mIsFirstLoad) View.VISIBLE else View.GONE
                // The value posted is the inverse of currentMode: 0 posts 1 and 1 posts 0. The
                // zoom state follows the same mapping.
                naviModeLiveData().postValue(1)
                zoomToSpanManager?.setZoomState(1)

            }
            1 -> {
                // Drops any queued CODE_ORDER_ARRIVED message once mode 1 is entered.
                getHandler().removeMessages(CODE_ORDER_ARRIVED)
                customNaviView?.visibility = View.VISIBLE
                closeButton?.visibility = View.VISIBLE
                mOverviewView?.visibility = View.GONE
                naviModeLiveData().postValue(0)
                zoomToSpanManager?.setZoomState(0)
            }
        }
    }

    override fun showCross(p0: AMapNaviCross?) {
        if (p0 != null) {
            customNaviView?.showCross(p0)
        }
    }

    override fun showModeCross(p0: AMapModelCross?) {
        Log.d(TAG, " showModeCross ")

    }

    override fun showLaneInfo(p0: AMapLaneInfo?) {
        if (p0 != null) {
            customNaviView?.showLaneInfo(p0)
        }
    }


    override fun showLaneInfo(p0: Array<out AMapLaneInfo>?, p1: ByteArray?, p2: ByteArray?) {
    }

    override fun updateAimlessModeStatistics(p0: AimLessModeStat?) {
    }

    override fun updateAimlessModeCongestionInfo(p0: AimLessModeCongestionInfo?) {
    }

    private var cameraFound = false
    /**
     * Only cameras with cameraType 0 count. The limit shown is that of the last such camera in the
     * array, and an over-speed UBT event is sent only when the state flips, not on every update.
     */
    override fun updateCameraInfo(aMapNaviCameraInfos: Array<AMapNaviCameraInfo>?) {
        // Cleared on every callback so that a camera dropping out of the list is noticed below.
        cameraFound = false
        aMapNaviCameraInfos?.forEach {
            if (it.cameraType == 0) {
                cameraFound = true
                customNaviView?.exceedTheSpeedLimit(it.cameraSpeed)
                val overSpeed = isSpeedAbove(it.cameraSpeed)
                if (mIsInitialized != overSpeed) {
                    mIsInitialized = overSpeed
                    naviUbtUtil?.ubtNaviOverSpeed(mIsInitialized)
                }
            }
        }
        // With no type-0 camera, Int.MAX_VALUE is shown as the limit. A false event is reported
        // only if over-speed was last reported as true, so repeated empty or null updates send
        // nothing.
        if (!cameraFound) {
            customNaviView?.exceedTheSpeedLimit(Int.MAX_VALUE)
            if (mIsInitialized) {
                mIsInitialized = false
                naviUbtUtil?.ubtNaviOverSpeed(mIsInitialized)
            }
        }
    }

    override fun updateIntervalCameraInfo(
        startCameraInfo: AMapNaviCameraInfo?,
        endCameraInfo: AMapNaviCameraInfo?, status: Int
    ) {
        // Interval cameras keep their own flag, intervalOverSpeed, apart from mIsInitialized.
        // Point and interval over-speed can therefore each be true at once and are reported
        // separately.
        when (status) {
            2 -> {
                // A status-2 update without a start camera leaves the interval state and the shown
                // limit unchanged.
                val startCamera = startCameraInfo ?: return
                customNaviView?.exceedTheSpeedLimit(startCamera.reasonableSpeedInRemainDist)
                val overSpeed = isSpeedAbove(startCamera.reasonableSpeedInRemainDist)
                // No event when the over-speed result matches the last one reported.
                if (intervalOverSpeed == overSpeed) {
                    return
                }
                intervalOverSpeed = overSpeed
            }
            else -> {
                // Any status other than 2 clears the limit. A false event is sent only if the
                // interval state was true.
                customNaviView?.exceedTheSpeedLimit(Int.MAX_VALUE)
                if (intervalOverSpeed) {
                    intervalOverSpeed = false
                } else {
                    return
                }
            }
        }
        naviUbtUtil?.ubtNaviOverSpeed(intervalOverSpeed)
    }


}
