package com.cytavel.map.navigator.widget.naviview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.FrameLayout
import com.amap.api.maps.AMap
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.model.RouteOverlayOptions
import com.cytavel.map.navigator.drive.GDMapTouchManager

/** How the drive page wants its map: AMap navi view options in this module's names. */
class HelloNaviViewOptions {
    enum class NaviAngleMode { CAR_UP_MODE, NORTH_UP_MODE }
    enum class NaviViewMapMode { AUTO, DAY, NIGHT }

    var showDefaultNaviLayout = true
    var isShowSettingMenu = true
    var isTrafficProgressBarEnable = true
    var isShowLaneInfo = true
    var isAutoChangeNaviZoom = true
    var routeOverlayOptions: HLRouteOverlayOptions? = null
    var naviAngleMode = NaviAngleMode.CAR_UP_MODE
    var naviViewMapMode = NaviViewMapMode.AUTO
    var endBitmap: Bitmap? = null
        private set
    var centerX = 0.5
        private set
    var centerY = 0.5
        private set

    fun setEndBitmap(bitmap: Bitmap?) { endBitmap = bitmap }

    fun setPointToCenter(x: Double, y: Double) {
        centerX = x
        centerY = y
    }
}

/** The route line's look; unset values keep AMap's. */
class HLRouteOverlayOptions {
    var lineWidth: Float? = null
    var normalRoute: Bitmap? = null
}

/** The navigation map view the drive page puts in its container. */
abstract class HLBaseNaviView(context: Context) : FrameLayout(context) {
    abstract val map: AMap?
    abstract fun onCreate(savedInstanceState: Bundle?)
    abstract fun onDestroy()
    abstract fun getMapTouchManager(): GDMapTouchManager
    abstract fun setNaviViewOptions(options: HelloNaviViewOptions?)
    /** 1 follows the car, 2 shows the whole route (the page moves the camera). */
    abstract fun changeNaviViewMode(mode: Int)
    abstract fun onArriveDestination()
}

object HLNaviViewFactory {
    fun buildNaviView(context: Context): HLBaseNaviView = HLGDNaviView(context)
}

/** The navigation map on AMap's navi view. */
@SuppressLint("ViewConstructor")
internal class HLGDNaviView(context: Context) : HLBaseNaviView(context) {
    private val naviView = AMapNaviView(context)
    private val touchManager = GDMapTouchManager()

    init {
        addView(naviView, LayoutParams(-1, -1))
    }

    override val map: AMap? get() = naviView.map

    override fun onCreate(savedInstanceState: Bundle?) {
        naviView.onCreate(savedInstanceState)
        naviView.map?.setOnMapTouchListener { touchManager.onTouch(it) }
    }

    override fun onDestroy() {
        touchManager.release()
        naviView.onDestroy()
        (parent as? android.view.ViewGroup)?.removeView(this)
    }

    override fun getMapTouchManager() = touchManager

    override fun setNaviViewOptions(options: HelloNaviViewOptions?) {
        options ?: return
        val o = naviView.viewOptions
        o.setLayoutVisible(options.showDefaultNaviLayout)
        o.setSettingMenuEnabled(options.isShowSettingMenu)
        o.setTrafficBarEnabled(options.isTrafficProgressBarEnable)
        o.setLaneInfoShow(options.isShowLaneInfo)
        o.setAutoChangeZoom(options.isAutoChangeNaviZoom)
        options.endBitmap?.let { o.setEndPointBitmap(it) }
        o.setPointToCenter(options.centerX, options.centerY)
        o.setAutoNaviViewNightMode(options.naviViewMapMode == HelloNaviViewOptions.NaviViewMapMode.AUTO)
        o.setNaviNight(options.naviViewMapMode == HelloNaviViewOptions.NaviViewMapMode.NIGHT)
        options.routeOverlayOptions?.let { route ->
            o.routeOverlayOptions = (o.routeOverlayOptions ?: RouteOverlayOptions()).apply {
                route.lineWidth?.let { lineWidth = it }
                route.normalRoute?.let { normalRoute = it }
            }
        }
        naviView.viewOptions = o
        naviView.naviMode = if (options.naviAngleMode == HelloNaviViewOptions.NaviAngleMode.NORTH_UP_MODE) 1 else 0
    }

    override fun changeNaviViewMode(mode: Int) {
        val o = naviView.viewOptions
        o.setAutoLockCar(mode != 2)
        naviView.viewOptions = o
        if (mode != 2) naviView.recoverLockMode()
    }

    override fun onArriveDestination() {
        changeNaviViewMode(2)
    }
}
