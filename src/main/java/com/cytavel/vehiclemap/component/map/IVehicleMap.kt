/*
 * Declares the contract for a map component. Camera, centre, movement, gesture, touch and location
 * state are published as MutableLiveData streams for callers to observe, and command methods move,
 * zoom, style and clear the map. awaitLocation and moveToHere are suspend functions, so they can
 * only be called from a coroutine.
 */
package com.cytavel.vehiclemap.component.map

import android.location.Location
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.cytavel.vehiclemap.component.config.MapStyleConfig
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

interface IVehicleMap {

    fun getCenter(): VehicleLatLng?

    data class MapCameraData constructor(
        val isMoving: Boolean = false,
        val isZoomGesture: Boolean = false,
        val isDragByUser: Boolean = false,
        val latLng: VehicleLatLng = VehicleLatLng()
    )

    /**
     * All four edges default to zero, and the padding parameters below default to null.
     */
    data class Padding constructor(
        val left: Int = 0,
        val top: Int = 0,
        val right: Int = 0,
        val bottom: Int = 0
    )

    /**
     * The Triple's two Boolean flags carry no names here, unlike the named fields of
     * MapCameraData.
     */
    fun getCenterStateLiveData(): MutableLiveData<Triple<Boolean, Boolean, VehicleLatLng>>

    fun getCameraDataLiveData(): MutableLiveData<MapCameraData>

    fun isMapLoaded(): Boolean

    fun getMovingLiveData(): MutableLiveData<Boolean>

    fun getGestureLiveData(): MutableLiveData<Boolean>

    fun getTouchEventLiveData(): MutableLiveData<MotionEvent>

    fun getLocationLiveData(): MutableLiveData<Location>

    fun onResume()

    fun onPause()

    //开始定位
    fun startTracking()

    //停止定位
    fun stopTracking()

    //获取最后一次定位坐标
    suspend fun awaitLocation(): Location?

    //设置自定义地图样式
    fun setMapStyle(config: MapStyleConfig)

    //移动地图到指定坐标
    fun moveTo(latLng: VehicleLatLng, animate: Boolean = true)

    //移动地图到中心点坐标
    suspend fun moveToHere(animate: Boolean = true)

    //缩放地图
    fun setZoom(zoom: Float)

    //清除地图上的点
    fun clear()

    fun setOnMapStyleConfigListener(listener: OnMapStyleConfigListener)

    //拖动地图监听，单独取出中心点
    fun observeCenter(owner: LifecycleOwner, observer: Observer<VehicleLatLng?>)

    /**
     * Takes no LifecycleOwner, so nothing in this signature ties the observer's lifetime to a
     * lifecycle.
     */
    fun observeCenterForever(observer: Observer<VehicleLatLng?>)

    /**
     * 设置地图手势是否可用
     */
    fun setGestureEnabled(enable: Boolean)

    /**
     * 移动并缩放地图到指定区域
     */
    fun zoomAndMove(
        padding: Padding? = null,
        latLng: VehicleLatLng,
        vararg latLngs: VehicleLatLng
    )

    /**
     * The coordinates are only a vararg, so a call may pass none. zoomAndMove instead requires at
     * least one through its leading latLng parameter.
     */
    fun zoomIntoArea(padding: Padding? = null, vararg latLngs: VehicleLatLng)
}
