/*
 * Handles an order status change: the fragment records it, calls clearNavigation only when
 * auto-showing the passenger's position is enabled, then triggers a refresh.
 */
package com.cytavel.mapcommon.ui.sctx

import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderInfoModel

internal suspend fun orderUpdateRefresh(
    gd: HLVehicleDriverSCTXMapFragmentGD,
    orderInfoModel: HLVehicleOrderInfoModel,
    orderData: Pair<Int, HLVehiclePaxOrderInfoModel>
) {
    gd.onOrderStatusUpdated(orderInfoModel, orderData)
    if (gd.mIsEnabledAutoShowPaxPosition.get()) {
        gd.clearNavigation()
    }
    gd.triggerRefresh()
}
