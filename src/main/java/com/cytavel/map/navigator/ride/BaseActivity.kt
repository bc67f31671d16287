/*
 * Bases a navigation page on AMap's engine and navi view. onCreate takes the engine from
 * getInstance, registers this page as its listener and turns on the engine's own voice. The
 * engine's init-success callback leads to onNaviPrepared, where a subclass starts its work. The
 * view, which the subclass sets, is resumed, paused and destroyed along with the page, and
 * onDestroy stops guidance and unregisters the listener. Every engine and view callback has an
 * empty or minimal body, so a subclass overrides only what it uses.
 */
package com.cytavel.map.navigator.ride

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.AMapNaviViewListener
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus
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
 * A page on AMap's navigation engine and navi view: the engine is taken in onCreate (its events come here),
 * the subclass sets [naviView] from its layout; the view follows the page's lifecycle and the guidance stops with it.
 * Without the engine (privacy not agreed, no device) the page reports an init failure and closes.
 */
open class BaseActivity : AppCompatActivity(), AMapNaviListener, AMapNaviViewListener {
    /**
     * The subclass sets this from its layout. Until then the lifecycle methods skip the view,
     * because reading an unset lateinit property throws.
     */
    lateinit var naviView: AMapNaviView
    /**
     * Stays unset when getInstance throws, which is why onDestroy checks it before use.
     */
    lateinit var mAMapNavi: AMapNavi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any exception during setup goes to the same onInitNaviFailure hook the engine calls, so
        // a subclass handles both failures in one place.
        try {
            mAMapNavi = AMapNavi.getInstance(applicationContext)
            mAMapNavi.addAMapNaviListener(this)
            mAMapNavi.setUseInnerVoice(true, true)
        } catch (e: Exception) {
            Log.e("RideNavi", "no navigation engine", e)
            onInitNaviFailure()
            // finish only schedules the close. A subclass's onCreate still runs after super
            // returns, so it must not assume the engine is set.
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (::naviView.isInitialized) naviView.onResume()
    }

    override fun onPause() {
        super.onPause()
        if (::naviView.isInitialized) naviView.onPause()
    }

    /**
     * The engine comes from the shared getInstance. Without removing the listener, the engine
     * would keep holding and calling this destroyed page.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::naviView.isInitialized) naviView.onDestroy()
        if (::mAMapNavi.isInitialized) {
            mAMapNavi.stopNavi()
            mAMapNavi.removeAMapNaviListener(this)
        }
    }

    /** The engine is ready and the page may ask for its route. */
    open fun onNaviPrepared() {}

    open fun onUpdateGpsSignalStrength(factor: Int) {}

    /**
     * Init success is passed on to onNaviPrepared; the failure hook is left empty for subclasses
     * to override.
     */
    override fun onInitNaviSuccess() = onNaviPrepared()
    override fun onInitNaviFailure() {}
    override fun onStartNavi(type: Int) {}
    override fun onTrafficStatusUpdate() {}
    override fun onLocationChange(location: AMapNaviLocation?) {}
    override fun onGetNavigationText(type: Int, text: String?) {}
    override fun onGetNavigationText(text: String?) {}
    override fun onEndEmulatorNavi() {}
    override fun onArriveDestination() {}
    /**
     * Only the integer overload logs the failure; the AMapCalcRouteResult overloads do nothing
     * here.
     */
    override fun onCalculateRouteFailure(errorInfo: Int) { Log.e("RideNavi", "route failed: $errorInfo") }
    override fun onReCalculateRouteForYaw() {}
    override fun onReCalculateRouteForTrafficJam() {}
    override fun onArrivedWayPoint(wayId: Int) {}
    override fun onGpsOpenStatus(enabled: Boolean) {}
    override fun onNaviInfoUpdate(naviInfo: NaviInfo?) {}
    override fun updateCameraInfo(infos: Array<out AMapNaviCameraInfo>?) {}
    override fun updateIntervalCameraInfo(info: AMapNaviCameraInfo?, next: AMapNaviCameraInfo?, status: Int) {}
    override fun onServiceAreaUpdate(infos: Array<out AMapServiceAreaInfo>?) {}
    override fun showCross(cross: AMapNaviCross?) {}
    override fun hideCross() {}
    override fun showModeCross(cross: AMapModelCross?) {}
    override fun hideModeCross() {}
    override fun showLaneInfo(infos: Array<out AMapLaneInfo>?, background: ByteArray?, recommended: ByteArray?) {}
    override fun showLaneInfo(info: AMapLaneInfo?) {}
    override fun hideLaneInfo() {}
    override fun onCalculateRouteSuccess(ids: IntArray?) {}
    override fun notifyParallelRoad(type: Int) {}
    override fun OnUpdateTrafficFacility(infos: Array<out AMapNaviTrafficFacilityInfo>?) {}
    override fun OnUpdateTrafficFacility(info: AMapNaviTrafficFacilityInfo?) {}
    override fun updateAimlessModeStatistics(stat: AimLessModeStat?) {}
    override fun updateAimlessModeCongestionInfo(info: AimLessModeCongestionInfo?) {}
    override fun onPlayRing(type: Int) {}
    override fun onCalculateRouteSuccess(result: AMapCalcRouteResult) {}
    override fun onCalculateRouteFailure(result: AMapCalcRouteResult?) {}
    override fun onNaviRouteNotify(data: AMapNaviRouteNotifyData?) {}
    override fun onGpsSignalWeak(isGpsWeak: Boolean) {}

    override fun onNaviSetting() {}
    /**
     * Cancelling in the navi view closes the page, and onDestroy then stops guidance.
     */
    override fun onNaviCancel() = finish()
    override fun onNaviBackClick() = false
    override fun onNaviMapMode(mode: Int) {}
    override fun onNaviTurnClick() {}
    override fun onNextRoadClick() {}
    override fun onScanViewButtonClick() {}
    override fun onLockMap(isLock: Boolean) {}
    override fun onNaviViewLoaded() {}
    override fun onMapTypeChanged(type: Int) {}
    override fun onNaviViewShowMode(mode: Int) {}
}
