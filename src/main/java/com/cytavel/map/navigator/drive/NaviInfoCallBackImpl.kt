/*
 * Turns AMap navigation INaviInfoCallback events into HelloMapNaviCallback calls. Init failure,
 * start of navigation, arrival and page exit are passed on, and every other event is ignored. All
 * three custom view hooks return null. After onExitPage the callback is dropped, so later events
 * reach nobody.
 */
package com.cytavel.map.navigator.drive

import android.view.View

import com.amap.api.navi.INaviInfoCallback
import com.amap.api.navi.model.AMapNaviLocation
import com.cytavel.map.navigator.callback.HelloMapNaviCallback
import com.cytavel.map.navigator.init.InitDataHolder

internal class NaviInfoCallBackImpl(
    var callback: HelloMapNaviCallback? = null
) : INaviInfoCallback {
    override fun onInitNaviFailure() {
        callback?.onInitFailure()
    }

    override fun onGetNavigationText(text: String?) {
    }

    override fun onLocationChange(location: AMapNaviLocation?) {
    }

    override fun onArriveDestination(destination: Boolean) {
        // The destination flag is not checked, so onArrive fires for either value.
        callback?.onArrive()
    }

    override fun onArrivedWayPoint(wayId: Int) {
    }

    /**
     * The navigation type argument is ignored.
     */
    override fun onStartNavi(type: Int) {
        callback?.onStart()
    }

    override fun getCustomNaviView(): View? = null

    override fun getCustomMiddleView(): View? = null

    override fun getCustomNaviBottomView(): View? = null

    override fun onDayAndNightModeChanged(type: Int) {

    }

    override fun onBroadcastModeChanged(type: Int) {
    }

    override fun onScaleAutoChanged(isScaleAuto: Boolean) {
    }

    /**
     * Logs the page exit first, then notifies onExit. It clears the callback so that later events
     * become no-ops.
     */
    override fun onExitPage(exitPageType: Int) {
        InitDataHolder.getHolder().getUbtLogManager()?.logPageExit(
            "navigation.page",
            "platform",
            "navigation_type",
            "")
        callback?.onExit()
        callback = null
    }

    override fun onCalculateRouteSuccess(routeId: IntArray?) {
    }

    override fun onCalculateRouteFailure(errorCode: Int) {
    }

    override fun onReCalculateRoute(iRouteStrategy: Int) {
    }

    override fun onStopSpeaking() {
    }

    override fun onStrategyChanged(strategyCode: Int) {
    }

    override fun onMapTypeChanged(mapTypeCode: Int) {
    }

    override fun onNaviDirectionChanged(directionCode: Int) {
    }

}
