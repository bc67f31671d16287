/*
 * Declares the map operations that hitch screens use. These are geocoding and map access, camera
 * moves to a coordinate or POI, locking, clearing overlays, and a center marker. It also exposes
 * LiveData for the recommended-spot status and the selected POI. The getters are nullable, so
 * callers must handle a missing geocode, map, zoom level or LiveData holder.
 */
package com.cytavel.maphitch

import androidx.lifecycle.MutableLiveData

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 * 拼车地图操作接口
 */
interface IHitchMap {
    /**
     * 地址信息获取接口
     */
    fun getGeocode(): IVehicleGeocode?

    /**
     * 地图GD接口
     */
    fun getMapGD(): VehicleMapGD?

    /**
     * 返回当前地图的放大级别
     */
    fun getZoomLevel(): Int?

    /**
     * 重置地图
     */
    fun refreshMap()

    /**
     * 移动到指定经纬度
     */
    fun moveToLatLng(latlng: VehicleLatLng)

    /**
     * 移动到指定poi
     */
    fun moveToPoi(poi: VehiclePoi)

    /**
     * Suspends, so it can only be called from a coroutine.
     */
    suspend fun setMapLocked(locked: Boolean)

    /**
     * 移动到指定poi
     */
    fun moveTo(poi: VehiclePoi, withFix: Boolean = false)

    /**
     * 设置poi点击监听
     */
    fun setPoiClickListener(callback: ((VehiclePoi?) -> Unit)?)

    /**
     * 是否允许地图操作
     */
    @Deprecated("兼容老代码，新代码禁止使用，会在5.79.0删除")
    fun setMapGestureEnabled(enabled: Boolean)

    /**
     * 清空地图上所有覆盖物
     */
    fun clearMap()

    /**
     * withFix defaults to false, the same as in moveTo.
     */
    fun moveToOther(poi: VehiclePoi, withFix: Boolean = false)

    /**
     * 展示中心点marker
     */
    fun showCenterMarker()

    /**
     * 隐藏中心点marker
     */
    fun hideCenterMarker()

    /**
     * 推荐上下车点状态
     */

    fun getRecommendSpotStatus(): MutableLiveData<IVehicleGeocode.RecommendSpotStatus>?

    fun getSelectedPoi(): MutableLiveData<VehiclePoi>?
}
