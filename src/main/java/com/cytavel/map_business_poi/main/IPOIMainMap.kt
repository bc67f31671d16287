package com.cytavel.map_business_poi.main

import androidx.lifecycle.MutableLiveData
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 * @description 地图控制协议
 */
interface IPOIMainMap {
    /**
     * 展示POI.
     */
    fun showPoi(poi: VehiclePoi)

    /**
     * 设置POI选中监听.
     */
    fun setPoiSelectListener(listener: (VehiclePoi?) -> Unit)

    /**
     * 移动到当前的某个位置.
     */
    fun moveTo(poi: VehiclePoi, isFlyingTo: Boolean = false)

    /**
     * 移动到当前位置.
     */
    fun moveToLocation(latLng: VehicleLatLng)

    /**
     * 显示POI图层.
     */
    fun showPoiLayer()

    /**
     * 隐藏POI图层.
     */
    fun hidePoiLayer()

    /**
     * 地图控制工具.
     */
    fun getVehicleGeocode(): IVehicleGeocode?

    /**
     * 选中的POI.
     */
    fun getSelectedPoi(): MutableLiveData<VehiclePoi>?

    /**
     * 推荐点状态.
     */
    fun getRecommendSpotStatus(): MutableLiveData<IVehicleGeocode.RecommendSpotStatus>?

    /**
     * 隐藏当前图层.
     */
    suspend fun updateMapVisibility(isVisible: Boolean)

    /**
     * 移除当前界面.
     */
    fun dismiss()

}
