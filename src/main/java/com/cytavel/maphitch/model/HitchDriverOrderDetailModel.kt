/*
 * Holds a carpool driver order: its passenger sub-orders keyed by string, transfer orders, the
 * active segment id, and the start and end poi. equals and hashCode are written by hand so that
 * mapStyle, plateNumber and driverNaviType also count. These are declared in the class body, and
 * the data-class versions would compare only constructor properties.
 */
package com.cytavel.maphitch.model

import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 *desc   : 拼车司机端订单详情模型
 */

data class HitchDriverOrderDetailModel(
    val orderId: String = "", // 拼车司机端订单id
    val driverOrderStatus: Int = -1, // 拼车司机端订单状态
    var paxOrderDetailList: Map<String, HitchPaxOrderDetailModel> = emptyMap(), // 拼车乘客端订单信息
    val transportOrder: List<HitchOrderTransportOrderModel> = emptyList(), // 拼车司机端转乘订单list
    val cPaxOrderId: String = "", // 正在进行的段id
    val startPoi: VehiclePoi? = null,
    val endPoi: VehiclePoi? = null
) {
    var mapStyle: Int = 1
    var plateNumber: String = ""
    var driverNaviType: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HitchDriverOrderDetailModel

        if (orderId != other.orderId) return false
        if (driverOrderStatus != other.driverOrderStatus) return false
        if (paxOrderDetailList != other.paxOrderDetailList) return false
        if (transportOrder != other.transportOrder) return false
        if (cPaxOrderId != other.cPaxOrderId) return false
        if (startPoi != other.startPoi) return false
        if (endPoi != other.endPoi) return false
        if (mapStyle != other.mapStyle) return false
        if (plateNumber != other.plateNumber) return false
        return driverNaviType == other.driverNaviType
    }

    override fun hashCode(): Int {
        // Each term is scaled by 31 and summed. For all defaults: 0 + (-1) + 0 + 1*31 (empty list
        // hash) + 0 gives 30, then mapStyle 1*31 adds 31, and the total is 61. Int overflow wraps
        // silently.
        var result = orderId.hashCode() * 31 + driverOrderStatus + paxOrderDetailList.hashCode() * 31 +
            transportOrder.hashCode() * 31 + cPaxOrderId.hashCode() * 31
        result += (startPoi?.hashCode() ?: 0) * 31 + mapStyle * 31 + plateNumber.hashCode() * 31 +
            driverNaviType * 31
        return result + (endPoi?.hashCode() ?: 0)
    }
}
