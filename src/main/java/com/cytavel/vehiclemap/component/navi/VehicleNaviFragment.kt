/*
 * Defines a base navigation fragment that meets the IVehicleNaviMap contract with mostly empty
 * default methods that subclasses can override. The parts with real behaviour create the AMapNavi
 * singleton, supply marker bitmaps decoded from drawables, and expose a view model scoped to this
 * fragment. The companion object's constants are shared with other classes; for example,
 * VehicleNaviCustomView compares turn icon types against ICON_TYPE_WAYPOINT.
 */
package com.cytavel.vehiclemap.component.navi

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Rect
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapException
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.navi.AMapNavi
import com.cytavel.majia.R
import com.cytavel.vehiclemap.component.navi.mode.NaviMapOption

open class VehicleNaviFragment : Fragment(), IVehicleNaviMap {

    companion object {
        //拼车途径点图标类型
        const val ICON_TYPE_WAYPOINT = 10
        const val NAVI_MAP_REQUEST_KEY = "KEY_NAVI_MAP_REQUEST"
        const val VIEW_MODE_NORMAL = 0
        const val VIEW_MODE_CROSS = 1
        const val VIEW_MODE_MODE_CROSS = 2
        const val MODE_ONE = 1
        const val MODE_TWO = 2
    }

    /**
     * Created on first access through getNaviViewModel. ViewModelProviders.of needs the fragment
     * to be attached, so it must not be accessed earlier.
     */
    private val mVehicleNaviViewMode by lazy { ViewModelProviders.of(this)[VehicleNaviViewMode::class.java] }

    /**
     * Returns null when the SDK throws AMapException, after printing the stack trace, so callers
     * must handle null.
     */
    fun createAMapNavi(application: Application): AMapNavi? {
        var aMapNavi: AMapNavi? = null
        try {
            //1、初始化AMapNavi单例类。传入的context参数需为全局的Application的上下文
            aMapNavi = AMapNavi.getInstance(application)
        } catch (e: AMapException) {
            e.printStackTrace()
        }
        return aMapNavi
    }

    override fun setViewport(rect: Rect) {

    }

    override fun setOption(naviOption: NaviMapOption) {
    }

    override fun showRoute(to: List<VehicleNaviLatLng>, wayPoints: List<VehicleNaviLatLng>, routeSearchType: Int) {
    }

    open fun clearNaviState() {
    }

    override fun setOnRecenterListener(callback: () -> Unit) {

    }

    override fun setCarStyle(carStyle: Int) {

    }

    override fun setOnTrafficListener(callback: () -> Unit) {

    }

    override fun setMapMode(mapType: Int) {
    }

    override fun setOnCompassClickListener(callback: () -> Unit) {

    }

    /**
     * 开始导航
     */
    override fun startNavigation() {
    }

    override fun stopNavigation() {
    }

    //暂停导航
    override fun pauseNavigation() {

    }

    //继续导航
    override fun resumeNavigation() {

    }

    override fun clearMap() {
    }

    override fun getAMap(): AMap? {
        // There is no map here, so callers must accept null.
        return null
    }

    override fun getCarBitmap(): Bitmap {
        // A 1×1 ARGB_8888 bitmap is created with all pixels transparent, so any marker drawn with
        // it is invisible.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    override fun getStartBitmap(): Bitmap {
        // Each call decodes the drawable again, with no caching between calls.
        return BitmapDescriptorFactory.fromResource(
            R.drawable.ecodriver_icon_route_start
        ).bitmap
    }

    override fun getEndBitmap(): Bitmap {
        return BitmapDescriptorFactory.fromResource(
            R.drawable.ecodriver_icon_route_end
        ).bitmap
    }

    override fun getTurnBitmap(): Bitmap {
        return BitmapDescriptorFactory.fromResource(
            R.drawable.ecodriver_cur_position
        ).bitmap
    }

    /** The way points' icon: none drawn, as in the custom navigation fragment. */
    open fun getWayPointBitmap(): Bitmap = getCarBitmap()

    /** Where the host's panels leave room: the traffic bar's and the overview button's bottom margins, the route's area. */
    open fun trafficProgressBarMarginBottom(margin: Int) {
    }

    open fun overviewButtonMarginBottom(margin: Int) {
    }

    open fun rectNaviMap(rect: Rect) {
    }

    /** Runs on the main thread each time a navigation fragment resumes. */
    protected open fun onResumeMain() {
    }

    fun getNaviViewModel(): VehicleNaviViewMode {
        return mVehicleNaviViewMode
    }

}
