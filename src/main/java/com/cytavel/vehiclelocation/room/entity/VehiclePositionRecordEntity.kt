/*
 * Defines one stored position fix as a Room row: coordinates, accuracy, timestamps, event and
 * dispatch fields, and an upload flag. The column defaults used in the database migrations mirror
 * the default values declared here.
 */
package com.cytavel.vehiclelocation.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.Serializable

@Entity(tableName = "vehicle_position_record")
data class VehiclePositionRecordEntity(
    /**
     * 主键
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    /**
     * 经度坐标
     */
    var lon: String = "",
    /**
     * 纬度坐标
     */
    var lat: String = "",
    /**
     * 高程
     */
    var altitude: String = "",
    /**
     * 城市编码
     */
    var cityCode: String = "",
    /**
     * 区域代码
     */
    var adCode: String? = null,
    /**
     * 行程id
     */
    var paxJourneyGuid: String? = null,
    /**
     * 坐标精度
     */
    var accuracy: String = "0.0",
    /**
     * 定位类型
     */
    var locationType: String = "0",
    /**
     * GPS精度状态
     */
    var gpsAccuracyStatus: String = "-1",
    /**
     * 定位时间戳
     */
    var positionTimeStamp: Long = 0L,
    /**
     * 事件类型
     */
    var pointType: Int = 1,

    /**
     * 派单模式
     */
    var dispatchMode: Int = 10,

    /**
     * 位置GPS时间戳
     */
    var gpsTimeStamp: Long = 0,

    /**
     * 错误码/msg
     */
    var msg: String = "",

    /**
     * 0-未上传，1-已上传
     */
    var uploadStatus: Int = STATUS_UN_UNLOAD,
    /**
     * 开始回调时间
     */
    var callbackTimestamp: Long = 0,

    ) : Serializable {

    /**
     * The DAO queries use STATUS_UN_UNLOAD to select rows not yet uploaded.
     */
    companion object {
        const val STATUS_UN_UNLOAD = 0
        const val STATUS_UPLOADED = 1
    }

}
