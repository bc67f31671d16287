/*
 * Holds one passenger sub-order: its id, status, start and end poi, and a drawable resource for
 * the passenger head icon. equals and hashCode are written by hand so that paxHeadResId, declared
 * in the body, counts in both.
 */
package com.cytavel.maphitch.model

import androidx.annotation.DrawableRes
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 *desc   : 拼车乘客端子订单信息模型
 */

data class HitchPaxOrderDetailModel(
    val orderId: String = "", // 子订单id
    var paxOrderStatus: Int = -1, // 乘客端子订单状态
    val startPoi: VehiclePoi = VehiclePoi(), // 起始点
    val endPoi: VehiclePoi = VehiclePoi(), // 目标点
) {
    @DrawableRes
    var paxHeadResId: Int = 0 //  乘客图标

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HitchPaxOrderDetailModel

        if (orderId != other.orderId) return false
        if (paxOrderStatus != other.paxOrderStatus) return false
        if (startPoi != other.startPoi) return false
        if (endPoi != other.endPoi) return false
        return paxHeadResId == other.paxHeadResId
    }

    override fun hashCode(): Int {
        // Every field that equals compares is part of this sum, so equal objects give equal
        // hashes. paxOrderStatus and endPoi are added unscaled.
        return orderId.hashCode() * 31 + paxOrderStatus + startPoi.hashCode() * 31 + paxHeadResId * 31 +
            endPoi.hashCode()
    }
}
