/*
 * Wraps a service passenger order with mutable timing, vehicle-type and business fields, all
 * defaulted so an empty entity can be built.
 */
package com.cytavel.mapcommon.base.order.model

import com.cytavel.map.sctx.driver.model.HLSCTXPosition
import com.cytavel.map.sctx.passenger.model.HLSCTXPaxOrderEntity

/**
 * 订单实体
 * [hlsctxPaxOrderEntity] 服务内的订单
 */
data class VehiclePaxOrderEntity(
    var hlsctxPaxOrderEntity: HLSCTXPaxOrderEntity = HLSCTXPaxOrderEntity(),
    // 乘客实际到达时间
    var arrivalTimestamp: Long = 0,
    // 确认等待时长
    var waitingTime: Long = 0,
    // 乘客上车到乘客确认上车时长
    var billingTimestamp: Long = 0,
    /*预估等待时间*/
    var estimatedWaitingTime: Long = 0,
    // 区分客运车和运营车
    var taxiType: Int = 0,
    var businessType: String = "1",
    var subBusinessType: String = "1",
    /*是否是个体司机 True则为是*/
    var isSelfEmployed: Boolean = true,
) {
    // 是否是接力订单
    var isRelayOrder: Boolean = false

    /**
     * 主接力订单的终点
     */
    var mainRelayOrderEndPoint: HLSCTXPosition? = null

    /**
     * Properties declared in the body are left out of the generated equals, hashCode, copy and
     * toString.
     */
    var showDriverTrack = false
    /**
     * Defaults to 1, unlike the constructor's integer fields.
     */
    var instantType: Int = 1
    /**
     * Non-nullable.
     */
    var trackId: String = ""
}
