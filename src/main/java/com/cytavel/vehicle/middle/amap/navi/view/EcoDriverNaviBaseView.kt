/*
 * Keeps a navigation view registered with AMap's navi engine only while it should hear it.
 * onCreate must run first. From then on, each window attach registers the view and each detach
 * unregisters it, and a flag keeps it from being added twice. Every listener callback is an empty
 * default, so a subclass overrides only the events its panels use.
 */
package com.cytavel.vehicle.middle.amap.navi.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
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

/**
 * A navigation view over AMap's engine: its own AMap navi view under the panels a subclass adds, the
 * engine's events (as an [AMapNaviListener], heard from [onCreate] on but not between a window
 * detach and the next attach) with nothing done by default, whether the trip is driven by the
 * emulator, and the car drawn on the map.
 */
abstract class EcoDriverNaviBaseView : FrameLayout, AMapNaviListener {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The engine is fetched on first use, with the application context rather than this view's
     * context.
     */
    val mAMapNavi: AMapNavi by lazy { AMapNavi.getInstance(context.applicationContext) }

    /**
     * The map view is created and inserted at index 0 on first access, so it lies under every
     * other child. Until something reads this property, the layout holds no map view.
     */
    val mAMapNaviView: AMapNaviView by lazy {
        AMapNaviView(context).also {
            addView(it, 0, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /** true: AMap's emulated drive; false: the real one. */
    var naviByEmulator = false

    var carOverlay: EcoDriverCarOverlay? = null

    /**
     * naviCreated stays false until onCreate runs, and attaches before then do not register.
     */
    private var naviCreated = false
    /**
     * Mirrors whether this view is currently added to the engine as a listener.
     */
    private var naviListening = false

    /**
     * Subclasses that override this must call super. Otherwise the view never listens, and later
     * attaches will not register it either.
     */
    open fun onCreate(savedInstanceState: Bundle?) {
        naviCreated = true
        listenNavi(true)
    }

    /**
     * Re-registers after a detach, but only once onCreate has run. If the view is attached before
     * onCreate, onCreate does the registering itself.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (naviCreated) listenNavi(true)
    }

    /**
     * Unregisters before the superclass detach, so that engine callbacks stop reaching a view that
     * is leaving the window.
     */
    override fun onDetachedFromWindow() {
        listenNavi(false)
        super.onDetachedFromWindow()
    }

    /**
     * The listener is toggled only when the state changes. For example: onCreate adds it, an
     * attach right after is skipped, a detach removes it, and the next attach adds it again.
     * Repeated calls never add the listener twice, and a detach without a prior add does nothing.
     */
    private fun listenNavi(on: Boolean) {
        if (on == naviListening) return
        if (on) mAMapNavi.addAMapNaviListener(this) else mAMapNavi.removeAMapNaviListener(this)
        naviListening = on
    }

    /**
     * All callbacks from here on do nothing by default. Subclasses override the ones they need.
     */
    override fun onInitNaviFailure() {}
    override fun onInitNaviSuccess() {}
    override fun onStartNavi(type: Int) {}
    override fun onTrafficStatusUpdate() {}
    override fun onLocationChange(location: AMapNaviLocation) {}
    override fun onGetNavigationText(type: Int, text: String?) {}
    override fun onGetNavigationText(text: String?) {}
    override fun onEndEmulatorNavi() {}
    override fun onArriveDestination() {}
    override fun onCalculateRouteFailure(errorCode: Int) {}
    override fun onReCalculateRouteForYaw() {}
    override fun onReCalculateRouteForTrafficJam() {}
    override fun onArrivedWayPoint(index: Int) {}
    override fun onGpsOpenStatus(open: Boolean) {}
    override fun onNaviInfoUpdate(naviInfo: NaviInfo) {}
    override fun updateCameraInfo(infos: Array<out AMapNaviCameraInfo>?) {}
    override fun updateIntervalCameraInfo(start: AMapNaviCameraInfo?, end: AMapNaviCameraInfo?, status: Int) {}
    override fun onServiceAreaUpdate(infos: Array<out AMapServiceAreaInfo>?) {}
    override fun showCross(aMapNaviCross: AMapNaviCross) {}
    override fun hideCross() {}
    override fun showModeCross(cross: AMapModelCross?) {}
    override fun hideModeCross() {}
    override fun showLaneInfo(laneInfos: Array<out AMapLaneInfo>?, background: ByteArray?, recommended: ByteArray?) {}
    override fun showLaneInfo(aMapLaneInfo: AMapLaneInfo) {}
    override fun hideLaneInfo() {}
    override fun onCalculateRouteSuccess(ids: IntArray) {}
    override fun notifyParallelRoad(type: Int) {}
    override fun OnUpdateTrafficFacility(infos: Array<out AMapNaviTrafficFacilityInfo>?) {}
    override fun OnUpdateTrafficFacility(info: AMapNaviTrafficFacilityInfo?) {}
    override fun updateAimlessModeStatistics(stat: AimLessModeStat?) {}
    override fun updateAimlessModeCongestionInfo(info: AimLessModeCongestionInfo?) {}
    override fun onPlayRing(type: Int) {}
    override fun onCalculateRouteSuccess(result: AMapCalcRouteResult?) {}
    override fun onCalculateRouteFailure(result: AMapCalcRouteResult?) {}
    override fun onNaviRouteNotify(data: AMapNaviRouteNotifyData?) {}
    override fun onGpsSignalWeak(weak: Boolean) {}
}
