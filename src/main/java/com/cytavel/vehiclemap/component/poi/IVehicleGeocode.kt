/*
 * Declares the contract for reverse geocoding and recommended pickup spots, with the
 * recommendation state held in MutableLiveData holders that callers read and observe.
 * initRecommendSpot returns the status holder and the selected-POI holder as one pair. The getters
 * expose such holders one at a time, and the setter, locate, pause and cancel calls drive the
 * flow. RecommendSpotStatus names the stages a status holder can carry.
 */
package com.cytavel.vehiclemap.component.poi

import androidx.lifecycle.MutableLiveData
import com.amap.pickupspot.AreaInfo
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

interface IVehicleGeocode {

    /**
     * Stages reported through the status LiveData; the comment on each value gives that stage's
     * meaning.
     */
    enum class RecommendSpotStatus {
        /** 初始状态 */
        STATUS_IDLE,
        /** 请求定位中 */
        STATUS_LOCATION_LOADING,
        /** 定位请求失败 */
        STATUS_LOCATION_LOAD_FAIL,
        /** 地图移动中 */
        STATUS_MAP_MOVING,
        /** 地图移动截至 */
        STATUS_MAP_MOVED,
        /** 请求推荐点中 */
        STATUS_RECOMMEND_LOADING,
        /** 推荐点获取成功 */
        STATUS_RECOMMEND_LOAD_SUCCESS,
        /** 推荐点获取失败 */
        STATUS_RECOMMEND_LOAD_FAIL,
        /** 地图缩放中 */
        STATUS_ZOOMING,
        /** 地图缩放截止 */
        STATUS_ZOOMED,
        /** 权限拒绝导致无法使用智能推荐上车点 */
        STATUS_RECOMMEND_LOAD_FAIL_NO_PERMISSION,
        /** 上车点接口获取成功 */
        STATUS_RECOMMEND_REQUEST_SUCCESS,
        /** 上车点接口获取失败 */
        STATUS_RECOMMEND_REQUEST_FAIL,
        /** 跟随地图定位 */
        STATUS_MAP_RELOCATE,

        /** 地图移动到上车点 **/
        STATUS_MAP_MOVE_POI
    }

    fun requestRecommendSpot()

    /**
     * Suspends until a VehiclePoi for the given coordinate is ready, and may produce null instead.
     */
    suspend fun reverseGeocode(location: VehicleLatLng): VehiclePoi?

    fun initRecommendSpot(latLng: VehicleLatLng? = null): Pair<MutableLiveData<RecommendSpotStatus>, MutableLiveData<VehiclePoi>>

    fun getRecommendSpotStatus(): MutableLiveData<RecommendSpotStatus>

    fun getSpotLoading(): MutableLiveData<Boolean>

    fun getSelectedPoi(): MutableLiveData<VehiclePoi>

    fun getAreaInfos(): MutableLiveData<List<AreaInfo>>

    fun getCurrentArea(): MutableLiveData<AreaInfo>

    fun locate()

    fun setRecommendInterval(millis: Long)

    fun setSelectedPoi(poi: VehiclePoi)

    fun cancelRecommend()

    fun pauseRecommend()

    fun setRecommendConfig(config: VehicleRecommendConfig)

    fun isRecommendEnabled(): Boolean

    /**
     * Selects by POI id string, where setSelectedPoi takes a whole VehiclePoi.
     */
    fun selectPoi(poiId: String)
}
