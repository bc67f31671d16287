/*
 * Hosts a special-car navigation view in a fragment, puts a custom guidance panel over it, and
 * speaks navigation text through the app's TTS service. onCreateView inflates the layout;
 * onActivityCreated then finds the navigation view, builds its options and the message handler,
 * binds the views, creates the AMapNavi instance and registers the navigation listener, in that
 * order. Guidance events such as crossings, lanes and model crossings go from aMapNaviListener to
 * customView. View-mode changes from naviViewListener are posted through FragmentHandler to
 * setCustomViewVisible, so customViewShown can lag behind enterNaviMode and exitNaviMode. Option
 * setters only change naviOptions; enterNaviMode or applyNaviOptions pushes the options to the
 * view.
 */
package com.cytavel.vehicle.middle.amap.navi.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.view.AMapModeCrossOverlay
import com.amap.api.navi.view.OverviewButtonView
import com.amap.sctx.DriverRouteManager
import com.amap.sctx.RouteOverlayOptions
import com.amap.sctx.SCTXNaviView
import com.amap.sctx.SCTXNaviViewListener
import com.amap.sctx.SCTXNaviViewOptions
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapbundle.base.MapFactory
import com.cytavel.vehicle.middle.amap.navi.config.BroadcastMode
import com.cytavel.vehicle.middle.amap.navi.custom.EcoDriverSCTXCustomView
import com.cytavel.vehicle.middle.amap.navi.util.SCTXUtil
import com.cytavel.vehicle.middle.amap.navi.util.dp2px
import com.cytavel.vehicle.middle.amap.navi.util.setMapType
import com.cytavel.vehicle.middle.amap.navi.view.TrafficProgressBar
import com.cytavel.vehicle.middle.tts.TtsMsg
import com.cytavel.vehicle.middle.tts.service.TTSServiceManager

import java.lang.ref.WeakReference

class EcoDriverSCTXFragment : Fragment() {
    /**
     * When true, enterNaviMode hides the default navigation layout, and setCustomViewVisible may
     * show the panel; when false, requests to show it only record the flag.
     */
    private val customLayoutEnabled = true


    private var defaultLatLng = LatLng(39.989640, 116.479907)
    private var defaultEndLatLng = LatLng(39.971864, 116.318945)
    private var naviView: SCTXNaviView? = null
    private var naviOptions: SCTXNaviViewOptions? = null
    private var customView: EcoDriverSCTXCustomView? = null
    private var readyCallback: (() -> Unit)? = null

    private var modeCrossOverlay: AMapModeCrossOverlay? = null//路口放大图展示控件
    /**
     * Set only by setCustomViewVisible, even when customLayoutEnabled blocks the show, and read by
     * onGetNavigationText to choose the TTS channel.
     */
    private var customViewShown = false //当前是否在显示自定义导航面板
    /**
     * True only after setBroadcastMode receives BroadcastMode.MUTE; it silences speech only while
     * the custom panel is marked shown.
     */
    private var broadcastFlag: Boolean = false

    /**
     * 关闭万象导航页面回调
     */
    private var closeCallback: (() -> Unit)? = null


    /**
     * Registered on naviView in bindViews; onViewModeChange is the only callback here that changes
     * state, and the rest just log.
     */
    private val naviViewListener = object : SCTXNaviViewListener {


        override fun onViewModeChange(error: Int, viewMode: Int) {
            if (error != 0) {
                Log.e(TAG, "视图模式切换失败，错误码：$error")
            } else {
                // handler is created in onActivityCreated before bindViews registers this
                // listener, so it exists for any mode change after setup; mode 1 posts MSG_SHOW
                // and every other mode posts MSG_HIDE.
                if (handler != null) {
                    if (viewMode == 1) {
                        handler?.sendEmptyMessage(MSG_SHOW)
                    } else {
                        handler?.sendEmptyMessage(MSG_HIDE)
                    }
                }
                Log.e(TAG, "视图模式切换成功，切换后的模式：$viewMode")
            }
        }

        override fun onSCTXNaviViewLoaded() {
            Log.e(TAG, "onSCTXNaviViewLoaded===> ")
        }

        /**
         * 导航界面地图模式改变时的回调
         */
        override fun onNaviViewMapModeChanged(mapMode: SCTXNaviViewOptions.NaviViewMapMode) {
            Log.e(TAG, "onNaviViewMapModeChanged===> ${mapMode.name}")
        }

        /**
         * 全览按钮点击
         */
        override fun onOverviewButtonClick() {
            Log.e(TAG, "onOverviewButtonClick===> ")
        }

        /**
         * 导航过程中界面设置按钮点击
         */
        override fun onNaviSettingClick() {
            Log.e(TAG, "onNaviSettingClick===> ")
        }

        /**
         * 导航界面视图模式改变时的回调
         */
        override fun onNaviViewShowMode(naviViewShowMode: Int) {
            Log.e(TAG, "onNaviViewShowMode===> $naviViewShowMode")
        }

        /**
         * 退出按钮被按时的回调
         */
        override fun onNaviBackClick(): Boolean {
            Log.e(TAG, "onNaviBackClick===> ")
            return false
        }

        override fun onNaviAngleModeChanged(naviAngleMode: SCTXNaviViewOptions.NaviAngleMode) {
            Log.e(TAG, "onNaviAngleModeChanged===> ${naviAngleMode.name}")
        }

    }


    /**
     * Added to aMapNavi at the end of onActivityCreated; it forwards guidance events to
     * customView, and the callbacks left empty ignore their events.
     */
    private val aMapNaviListener = object : AMapNaviListener {


        override fun onLocationChange(aMapNaviLocation: AMapNaviLocation) {
            aMapNavi
        }

        /*时刻获导航的信息，如当前剩余距离，离目的地距离，
         * 当前的车速，剩余时间等信息*/
        override fun onNaviInfoUpdate(naviInfo: NaviInfo) {
            // bindViews runs before this listener is added, so customView has been looked up and
            // aMapNavi assigned before the first callback can arrive.
            customView!!.onNaviInfoUpdate(naviInfo, aMapNavi!!)
        }


        override fun updateCameraInfo(aMapNaviCameraInfos: Array<out AMapNaviCameraInfo>) {
        }


        /**
         * 摄像头相关
         */
        override fun updateIntervalCameraInfo(
            start: AMapNaviCameraInfo,
            end: AMapNaviCameraInfo,
            status: Int
        ) {

        }


        ////////////////////////////////////////////////普通道路相关///////////////////////////////////////////////////

        /**
         * 显示路口放大图
         */
        override fun showCross(crossInfo: AMapNaviCross) {
            Log.e(TAG, "showCross===>")
            customView!!.showCross(crossInfo)
        }

        /**
         * 隐藏路口放大图时的回调
         */
        override fun hideCross() {
            Log.e(TAG, "hideCross===>")
            // The panel gets the navigation instance as well as the hide event, the same as for
            // hideModeCross.
            customView!!.hideCross(aMapNavi!!)
        }


        override fun showLaneInfo(laneInfos: Array<out AMapLaneInfo>, laneBackgroundInfo: ByteArray, laneRecommendedInfo: ByteArray) {
        }

        override fun showLaneInfo(laneInfo: AMapLaneInfo) {
            // Only this single-lane overload reaches the panel; the array overload above ignores
            // its data.
            customView!!.showLaneInfo(laneInfo)
        }


        override fun hideLaneInfo() {
            customView!!.hideLaneInfo()
        }

        ///////////////////////////////////////////语音合成相关///////////////////////////////////////////////////
        /**
         * 当前导航播报文字
         */
        override fun onGetNavigationText(text: String) {
            // Text arriving after the fragment is detached has no context and is dropped. With the
            // panel shown, speech goes to channel 1 unless muted; with it hidden, speech goes to
            // channel 0 whatever the broadcast mode, so a muted setting still speaks while the
            // panel is hidden.
            val context = context ?: return
            if (customViewShown) {
                if (!broadcastFlag)
                    TTSServiceManager.speak(context, TtsMsg(text = text, level = "high"), 1)
            } else {
                TTSServiceManager.speak(context, TtsMsg(text = text, level = "high"), 0)
            }

        }




        //////////////////////////////////////////////路口模型图相关///////////////////////////////////////////


        override fun showModeCross(modelCross: AMapModelCross) {
            Log.e(TAG, "showModeCross===>")
            try {
                // The bitmap is built from picBuf1 and passed to the callback; the panel shows it
                // only when the result code is 0 and the pixel at (0, 0), as an integer string, is
                // not "-16777216". Any Throwable, including a NullPointerException from a null
                // overlay, is printed and the model crossing is skipped.
                modeCrossOverlay!!.createModelCrossBitMap(modelCross.picBuf1) { bitmap: Bitmap, i: Int ->
                    if (i == 0 && "-16777216" != bitmap.getPixel(0, 0).toString()) {
                        customView!!.showModeCross(bitmap)
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }

        override fun hideModeCross() {
            Log.e(TAG, "hideModeCross===>")
            customView!!.hideModeCross(aMapNavi!!)
        }

        override fun onArrivedWayPoint(wayID: Int) {
        }

        override fun onGetNavigationText(type: Int, text: String) {
        }

        override fun onGpsSignalWeak(isWeak: Boolean) {
        }

        override fun onNaviRouteNotify(notifyData: AMapNaviRouteNotifyData) {
        }

        override fun onReCalculateRouteForTrafficJam() {
        }

        override fun onReCalculateRouteForYaw() {
        }

        override fun updateAimlessModeCongestionInfo(aimLessModeCongestionInfo: AimLessModeCongestionInfo) {
        }

        override fun updateAimlessModeStatistics(aimLessModeStat: AimLessModeStat) {
        }

        override fun onInitNaviSuccess() {
        }


        override fun onArriveDestination() {
        }

        override fun onCalculateRouteFailure(routeResult: AMapCalcRouteResult) {
        }

        override fun onCalculateRouteFailure(errorInfo: Int) {
        }

        override fun onCalculateRouteSuccess(routeResult: AMapCalcRouteResult) {
        }

        override fun onCalculateRouteSuccess(routeIds: IntArray) {
        }

        override fun onEndEmulatorNavi() {
        }

        override fun onGpsOpenStatus(enabled: Boolean) {
        }

        override fun onInitNaviFailure() {
        }

        override fun onPlayRing(type: Int) {
        }

        override fun onServiceAreaUpdate(aMapServiceAreaInfos: Array<out AMapServiceAreaInfo>) {
        }

        override fun onStartNavi(type: Int) {
        }

        override fun onTrafficStatusUpdate() {
        }

        override fun OnUpdateTrafficFacility(infos: Array<out AMapNaviTrafficFacilityInfo>?) {
        }

        override fun OnUpdateTrafficFacility(info: AMapNaviTrafficFacilityInfo?) {
        }

        override fun notifyParallelRoad(road: Int) {
        }
    }

    /**
     * The flag is stored before the early return, so TTS routing follows the requested state even
     * if the panel stays hidden. Only FragmentHandler calls this, on the handler's thread.
     */
    private fun setCustomViewVisible(visible: Boolean) {
        this.customViewShown = visible
        if (visible && !customLayoutEnabled) {
            return
        }
        customView!!.visibility = if (visible) View.VISIBLE else View.GONE
    }


    private var mapLoadedListener: AMap.OnMapLoadedListener? = null

    /**
     * The map-loaded lambda reads mapLoadedListener when the event fires, so setMapLoadedListener
     * can be called after initMap. The camera centres on the current location when one is known
     * and then zooms to level 12 in either case.
     */
    private fun initMap() {
        if (naviView != null) {
            naviView!!.map?.setOnMapLoadedListener { mapLoadedListener?.onMapLoaded() }
            val lng = LocationManager.getInstance().getCurrentLatLng()
            if (lng != null) {
                naviView?.map?.animateCamera(CameraUpdateFactory.newLatLng(lng))
            }
            naviView?.map?.animateCamera(CameraUpdateFactory.zoomTo(12f))

            naviView?.map?.setMapType()
        }
    }


    /**
     * Needs the view from onCreateView. settingClickListener is passed by its current value, so
     * setSettingClickListener must be called before onActivityCreated for the click handler to be
     * attached, and a missing ll_navi_setting makes the !! throw.
     */
    private fun bindViews() {
        customView = view?.findViewById(R.id.layout_custom_navi)
        view?.findViewById<View>(R.id.navi_icon_close)?.setOnClickListener {
            closeCallback?.invoke()
        }
        if (naviView != null) {
            // The overview button comes from inside the custom panel, so the view controls a
            // button that lives in the panel layout.
            naviView!!.setLazyOverviewButtonView(customView?.findViewById(R.id.overviewButton))//绑定全览控件
            naviView!!.setSCTXNaviViewListener(naviViewListener)
        }
        // 界面设置
        val settingGroup = view?.findViewById<LinearLayout>(R.id.ll_navi_setting)
        settingGroup!!.setOnClickListener(settingClickListener)
    }

    private var settingClickListener: View.OnClickListener? = null
    fun setSettingClickListener(clickListener: View.OnClickListener) {
        this.settingClickListener = clickListener
    }

    /**
     * 设置导航地图模式
     *
     * @param naviViewMapMode 夜间/日间/自动
     */
    fun setNaviViewMapMode(naviViewMapMode: SCTXNaviViewOptions.NaviViewMapMode) {
        // Changes naviOptions only; the view sees the change after enterNaviMode or
        // applyNaviOptions. Before onActivityCreated, naviOptions is null and the call does
        // nothing.
        naviOptions?.setNaviViewMapMode(naviViewMapMode)
    }

    /**
     * 导航视角
     *
     * @param naviAngleMode
     */
    fun setNaviAngleMode(naviAngleMode: SCTXNaviViewOptions.NaviAngleMode) {
        // Like the map mode, this takes effect only when the options are next applied to naviView.
        naviOptions?.setNaviAngleMode(naviAngleMode)
    }


    /**
     * 播报模式:简洁/详细/静音
     */
    fun setBroadcastMode(broadcastMode: Int) {
        // The mute flag is recorded even when aMapNavi is still null, so onGetNavigationText
        // honours it once navigation starts.
        broadcastFlag = (broadcastMode == BroadcastMode.MUTE)
        aMapNavi?.setBroadcastMode(broadcastMode)
    }


    private var progressCallback: ((Float, Long) -> Unit)? = null
    fun setProgressCallback(callback: (Float, Long) -> Unit) {
        progressCallback = callback
    }


    fun setBroadcastAuto(auto: Boolean) {
        // Sets the automatic navigation zoom on the options; like the other option setters, it
        // needs a later apply.
        naviOptions?.setAutoChangeNaviZoom(auto)
    }

    fun setMapLoadedListener(listener: AMap.OnMapLoadedListener) {
        this.mapLoadedListener = listener
    }

    fun setCloseCallback(callback: () -> Unit) {
        closeCallback = callback
    }


    /**
     * 接驾中
     */
    fun startPickup() {
        // Each of the four order-state methods does nothing without a route manager; otherwise it
        // records the state number (1 to 4) in orderState and sends the same number to the route
        // manager.
        if (routeManager != null) {
            orderState = 1
            routeManager?.setOrderState(1)
        }
    }

    /**
     * 等客中
     */
    fun startWaiting() {
        if (routeManager != null) {
            orderState = 2
            routeManager?.setOrderState(2)
        }
    }

    /**
     * 行程中
     */
    fun startTrip() {
        if (routeManager != null) {
            orderState = 3
            routeManager?.setOrderState(3)
        }
    }

    /**
     * 结束行程
     */
    fun finishTrip() {
        if (routeManager != null) {
            orderState = 4
            routeManager?.setOrderState(4)
        }
    }


    fun getMap(): AMap? {
        return naviView?.map
    }

    fun setReadyCallback(readyCallback: () -> Unit) {
        this.readyCallback = readyCallback
    }

    fun openTraffic() {
    }


    /**
     * 路线规划坐标策略
     */
    fun applyRouteStrategy(
        isLeastTime: Boolean,
        isLeastDistance: Boolean,
        isLeastCost: Boolean,
        isHighWay: Boolean,
        isAvoidJam: Boolean
    ) {
        // Ride-hailing route planning is enabled only when none of the four preference flags is
        // set, and isAvoidJam is not part of that test. For example, only isAvoidJam true still
        // enables it, while the converted strategy includes jam avoidance.
        if (!isLeastTime && !isLeastDistance && !isLeastCost && !isHighWay) {
            routeManager?.setOnlineCarHailingPlanRouteEnable(true)
        } else {
            routeManager?.setOnlineCarHailingPlanRouteEnable(false)
        }
        val strategy = aMapNavi?.strategyConvert(isLeastTime, isLeastDistance, isLeastCost, isHighWay, isAvoidJam)
        // strategyConvert yields a value only when aMapNavi exists; the route is then recalculated
        // right after the new strategy is set, and only if a route manager exists.
        if (strategy != null) {
            routeManager?.let {
                it.setPathPlanningStrategy(strategy)
                it.reCalculateRoute()
            }
        }
    }


    ///////////////////////////////////////////生命周期部分///////////////////////////////////////////

    private var aMapNavi: AMapNavi? = null
    private var pageTag: String? = null
    private var routeManager: DriverRouteManager? = null
    /**
     * Last order state sent to the route manager; stays 0 until one of the order-state methods
     * runs with a route manager present.
     */
    private var orderState = 0
    private var handler: FragmentHandler? = null

    /**
     * Order matters: naviView must be found before getMap() feeds the crossing overlay, the
     * handler must exist before bindViews registers the view listener, and bindViews must set
     * customView before the navigation listener can fire.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        naviView = view?.findViewById(R.id.sctxnavi)
        naviView?.onCreate(savedInstanceState)
        if (context != null) {
            modeCrossOverlay = AMapModeCrossOverlay(context!!, getMap()) //创建路口模型放大图
        }
        naviOptions = SCTXNaviViewOptions()
        // The default layout starts visible; enterNaviMode turns it off when customLayoutEnabled
        // is true.
        naviOptions?.setShowDefaultNaviLayout(true)
        //关闭万象路况开关
        naviOptions?.setShowTrafficButton(false)
        naviOptions?.setNaviViewMapMode(SCTXNaviViewOptions.NaviViewMapMode.DAY)
        handler = FragmentHandler(this)
        bindViews()
        //初始化导航
        aMapNavi = MapFactory.createNavi(activity?.applicationContext)
        // Navigation text then comes through onGetNavigationText and is spoken by
        // TTSServiceManager.
        aMapNavi?.setUseInnerVoice(false, true) //TTS设置 或自己获取TTS
        aMapNavi?.addAMapNaviListener(aMapNaviListener)
        initMap()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ecodriver_sctxnavi_fragment, null)
    }


    /**
     * The static AMapNavi.destroy() is called rather than a method on the aMapNavi field. The
     * nulled fields make later ?. calls do nothing, but onPause and onResume dereference naviView
     * with !!.
     */
    override fun onDestroy() {
        naviView?.onDestroy()
        routeManager?.destroy()
        AMapNavi.destroy()
        naviView = null
        routeManager = null
        super.onDestroy()
    }

    override fun onPause() {
        // naviView is assigned in onActivityCreated, which runs before the fragment is resumed or
        // paused.
        naviView!!.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        naviView!!.onResume()
    }

    ///////////////////////////////////////////////hanlder///////////////////////////////////////////////

    private class FragmentHandler(sctxFragment: EcoDriverSCTXFragment) : Handler() {
        /**
         * The weak reference lets a queued message outlive the fragment without holding it; once
         * the fragment is collected, the message is dropped.
         */
        private val fragmentRef: WeakReference<EcoDriverSCTXFragment?> = WeakReference(sctxFragment)

        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get() ?: return
            when (msg.what) {
                MSG_HIDE -> {
                    fragment.setCustomViewVisible(false)
                }

                MSG_SHOW -> fragment.setCustomViewVisible(true)
                else -> {}
            }
        }
    }


    /**
     * 创建路线覆盖物配置并设置四周边距
     */
    fun createRouteOptions(left: Int, right: Int, top: Int, bottom: Int): RouteOverlayOptions {
        // A null activity passes a null context to SCTXUtil. The margins go in the order left,
        // right, top, bottom.
        val context = activity
        // The margins are passed on as given. No route overlay is attached
        // here.
        val options = SCTXUtil.buildRouteOverlayOptions(context?.applicationContext)
        options.margin(left, right, top, bottom)
        return options
    }

    private var routeOverlayOptions: RouteOverlayOptions? = null


    private var errorCallback: ((code: Int, message: String) -> Unit)? = null
    fun setErrorCallback(errorCallback: (code: Int, message: String) -> Unit) {
        this.errorCallback = errorCallback
    }


    companion object {
        /**
         * The values are the what codes that FragmentHandler maps to showing and hiding the custom
         * panel.
         */
        private const val MSG_SHOW = 1
        private const val MSG_HIDE = 0
        private const val TAG = "sctx_amap"
    }


    fun enterNaviMode() {
        naviView?.let {
            // Sets map type 4 and turns off automatic zoom-to-span before switching to mode 1.
            it.map?.mapType = 4
            routeManager?.setAutoZoomToSpanEnable(false) //解锁全览放大缩小
            // The panel is shown directly here, so customViewShown changes only when
            // onViewModeChange confirms mode 1 through the handler.
            customView?.visibility = View.VISIBLE//显示自定义导航面板
            // naviOptions!! requires onActivityCreated to have run; applying the options here also
            // picks up earlier option setter calls.
            naviOptions!!.setShowDefaultNaviLayout(!customLayoutEnabled)
            it.setSCTXNaviViewOptions(naviOptions)
            it.changeViewMode(1)
        }
    }

    fun exitNaviMode() {
        naviView?.let {
            // INVISIBLE keeps the panel's layout space until onViewModeChange reports the new mode
            // and MSG_HIDE sets it to GONE.
            customView?.visibility = View.INVISIBLE
            it.changeViewMode(0)
            routeManager?.setAutoZoomToSpanEnable(true) //锁定全览放大缩小
        }
    }


    /**
     * The overview button's margins are taken as given. The traffic bar sits 80 dp above the given
     * bottom, so with bottom = 100 px its bottom margin becomes 100 plus 80 dp converted to
     * pixels.
     */
    fun setOverviewMargins(right: Int, bottom: Int) {
        customView?.let {
            val rightBottomLp = it.findViewById<OverviewButtonView>(R.id.overviewButton).layoutParams
            val rParam = rightBottomLp as RelativeLayout.LayoutParams
            rParam.bottomMargin = bottom
            rParam.rightMargin = right
        }
        // The !! throws if the fragment has no view or the layout has no trafficProgressBar.
        val trafficBarLp = view?.findViewById<TrafficProgressBar>(R.id.trafficProgressBar)!!.layoutParams
        val trafficBarParam = trafficBarLp as RelativeLayout.LayoutParams
        trafficBarParam.bottomMargin = bottom + 80.dp2px
        view?.findViewById<TrafficProgressBar>(R.id.trafficProgressBar)!!.layoutParams = trafficBarParam
    }

    /**
     * 是否已创建路线规划管理类
     */
    fun hasRouteManager(): Boolean {
        // Lets callers check whether the order-state, strategy and zoom calls will have any
        // effect.
        return routeManager != null
    }

    /**
     * 缩放地图至整条路线可见
     */
    fun zoomToRoute() {
        // Does nothing when no route manager exists.
        routeManager?.zoomToSpan()
    }

    /**
     * @return 是否为导航模式
     */
    fun isNaviViewMode(): Boolean {
        // Mode 1 is the mode that enterNaviMode requests; the method returns false when naviView
        // is null.
        return naviView?.currentViewMode == 1
    }

    fun applyNaviOptions() {
        // Pushes all option changes made by the setters to the view without changing its view
        // mode.
        this.naviView?.setSCTXNaviViewOptions(naviOptions)
    }


}
