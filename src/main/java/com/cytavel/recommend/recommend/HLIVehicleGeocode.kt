/*
 * Defines the contract for a pickup-spot recommender. It exposes observable state as mutable
 * LiveData: spot status, the chosen POI, area data and loading state. It takes inputs through
 * setters for config, city code, map center, user actions and a manually selected POI, and offers
 * a suspend query for a POI at a given location. Its lifecycle hooks are resume, pause, reset and
 * release.
 */
package com.cytavel.recommend.recommend

import androidx.lifecycle.MutableLiveData
import com.amap.pickupspot.AreaInfo
import com.cytavel.recommend.model.IRecommendLatLng
import com.cytavel.recommend.model.IRecommendPoi
import com.cytavel.recommend.model.RecommendUserActionType

interface HLIVehicleGeocode {

    /**
     * The return type is MutableLiveData rather than LiveData, so observers can also write to it;
     * its values are the RecommendSpotStatus entries declared below.
     */
    fun getSpotStatus(): MutableLiveData<RecommendSpotStatus>

    fun getPoiLiveData(): MutableLiveData<IRecommendPoi?>

    /**
     * 区域数据
     */
    fun getAreaInfoLiveData(): MutableLiveData<List<AreaInfo>?>

    /**
     * 本次的 loading 状态
     */
    fun getLoadingState(): MutableLiveData<Boolean>

    /**
     * The location parameter defaults to null, so callers may omit it. The method returns a status
     * holder and a POI holder of the same types as getSpotStatus and getPoiLiveData.
     */
    fun initRecommendSpot(
        location: IRecommendLatLng? = null
    ): Pair<MutableLiveData<RecommendSpotStatus>, MutableLiveData<IRecommendPoi?>>

    fun setConfig(config: VehicleRecommendConfig)

    fun setCityCode(cityCode: String?)

    fun setCenterLatLng(latLng: IRecommendLatLng?)

    /**
     * This must be called from a coroutine. The result is nullable, so callers must handle the
     * case where no POI is returned.
     */
    suspend fun queryRecommendPoi(location: IRecommendLatLng): IRecommendPoi?

    /**
     * 延时执行推荐请求
     */
    fun setScheduleDelay(timeout: Long)

    /**
     * 用户操作回调
     */
    fun setUserActionType(userActionType: RecommendUserActionType)

    /**
     * 重置状态
     */
    fun reset()

    fun release()

    /**
     * 手动设置取车点
     */
    fun setSelectedPoi(poi: IRecommendPoi?)

    fun isSpotAvailable(): Boolean

    /**
     * 页面可见
     */
    fun resume()

    /**
     * 页面不可见
     */
    fun pause()

    /**
     * The enum is nested, so outside code refers to it as HLIVehicleGeocode.RecommendSpotStatus.
     * Its entries cover the location, map move, zoom and recommendation phases.
     */
    enum class RecommendSpotStatus {

        /**
         * 初始状态
         */
        STATUS_IDLE,

        /**
         * 定位中
         */
        STATUS_LOCATION_LOADING,

        /**
         * 定位失败
         */
        STATUS_LOCATION_LOAD_FAIL,

        /**
         * 地图移动
         */
        STATUS_MAP_MOVING,

        /**
         * 地图移动完毕
         */
        STATUS_MAP_MOVED,

        /**
         * 推荐中
         */
        STATUS_RECOMMEND_LOADING,

        /**
         * 推荐获取成功
         */
        STATUS_RECOMMEND_LOAD_SUCCESS,

        /**
         * 推荐获取失败
         */
        STATUS_RECOMMEND_LOAD_FAIL,

        /**
         * 地图缩放
         */
        STATUS_ZOOMING,

        /**
         * 地图缩放完毕
         */
        STATUS_ZOOMED,

        /**
         * 推荐获取为无权限
         */
        STATUS_RECOMMEND_LOAD_FAIL_NO_PERMISSION,

        /**
         * 推荐点成功
         */
        STATUS_RECOMMEND_REQUEST_SUCCESS,

        /**
         * 推荐点失败
         */
        STATUS_RECOMMEND_REQUEST_FAIL,

        /**
         * 地图移到当前位置
         */
        STATUS_MAP_RELOCATE,

        /**
         * 地图移动到 POI 点
         */
        STATUS_MAP_MOVE_POI,

        /**
         * 推荐获取成功
         */
        STATUS_RECOMMEND_GET_SUCCESS,

        /**
         * 推荐获取失败
         */
        STATUS_RECOMMEND_GET_FAIL,

        /**
         * 推荐超时
         */
        STATUS_RECOMMEND_LOAD_TIMEOUT
    }
}
