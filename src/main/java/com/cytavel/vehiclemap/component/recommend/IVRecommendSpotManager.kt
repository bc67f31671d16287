/*
 * Declares the contract for a recommended pickup spot component. Callers show, hide, select and
 * move to spots, tune the component through Config or the separate setters, and fetch or refresh
 * spots from coroutines. Progress is published as AttachRecommendSpotStat values on
 * attachStatLiveData, and each value's stat field carries one of the STAT_ codes. Config is
 * Parcelable, but only a marker int crosses the parcel, so the receiving side always gets a Config
 * with default fields.
 */
package com.cytavel.vehiclemap.component.recommend

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/*推荐上车点管理类
* */
interface IVRecommendSpotManager {

    class Config : Parcelable {
        var bizName: String = ""//气泡 - title
        var spotCount: Int = 3
        var searchRadius: Int = 200//搜索半径
        var textSize: Float = 11f//文案字体大小
        var textColor: String = "#0088FF"//文案字体颜色

        // 只写入占位标记，配置字段不参与序列化
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            //文案 - 气泡 - title
            //拼车
            const val Biz_Name_Hitch = "1"

            //绿色出行
            const val Biz_Name_Eco = "2"

            @JvmField
            val CREATOR = object : Parcelable.Creator<Config> {
                // Reads back the marker int so the parcel position matches what writeToParcel
                // wrote, then returns a fresh Config. Every field therefore comes back at its
                // default, for example spotCount 3 and searchRadius 200.
                override fun createFromParcel(parcel: Parcel): Config {
                    parcel.readInt()
                    return Config()
                }

                override fun newArray(size: Int): Array<Config?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    /*约束上车点的状态*/
    class AttachRecommendSpotStat(
        var manualOperate: Boolean = true,//区分自动还是手动操作调用
        var stat: Int = STAT_0,
        var vehicleLatLng: VehicleLatLng? = null,//大头针位置移动
        var vehiclePoi: VehiclePoi? = null,//重新查询
        var errorCode: Int = 0,//专车下单错误码
        var errorInfo: String? = null,//专车下单错误信息
    ) {
        /**
         * The codes are plain Int constants rather than an enum, so the stat field accepts any
         * Int. A new AttachRecommendSpotStat starts at STAT_0 with manualOperate set to true and
         * no position or error info.
         */
        companion object {
            const val STAT_0 = 0//初始状态
            const val STAT_1 = 1//专车下单发起绘制上车点的状态
            const val STAT_2 = 2//调用位置上报接口请求中
            const val STAT_3 = 3//绘制推荐上车点请求中
            const val STAT_4 = 4//正在绘制推荐上车点
            const val STAT_5 = 5//推荐上车点绘制完成
            const val STAT_6 = 6//绘制推荐上车点异常
            const val STAT_7 = 7//约束并选中上车点
            const val STAT_8 = 8//约束上车点正在移动
            const val STAT_9 = 9//约束上车点移动结束等待请求偏离位置上报
            const val STAT_10 = 10//约束上车点已经被选中并位置上报，锁定上车点到地图中心，相机并且移动
            const val STAT_11 = 11//约束上车点手动移动
        }
    }

    val attachStatLiveData: MutableLiveData<AttachRecommendSpotStat>

    //展示上车点
    fun showSpots()

    //隐藏上车点
    fun hideSpots()

    //选择某一个上车点
    fun selectPoi(poi: VehiclePoi)

    //显示POI详情
    fun showPoiDetail(poi: VehiclePoi?)

    //移动地图到POI
    fun moveToPoi(poi: VehiclePoi, isAdsorb: Boolean = false)

    fun initialized(lng: VehicleLatLng? = null)

    fun setSpotCount(count: Int)

    suspend fun refreshSpots()

    suspend fun fetchSpots()

    fun applyConfig(config: Config)

    fun setRequestDelay(delayMillis: Long)

    fun setSelectedIndex(index: Int)

    fun onLocationChanged(lng: VehicleLatLng)


}
