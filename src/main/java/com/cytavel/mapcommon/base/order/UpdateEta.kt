/*
 * Applies an ETA update: it clears the track-shown flag that gates error reports in onHlError,
 * restores the info window status if the position was lost, sets the relay hint and route info,
 * then posts the ETA.
 */
package com.cytavel.mapcommon.base.order

import com.cytavel.map.sctx.model.base.HLSCTXETAModel

/**
 * eta更新回调，当骑手给乘客的eta，骑手到乘客的距离更新时
 */
internal fun updateEta(fragment: VehiclePaxOrderDetailsMapFragment, eta: HLSCTXETAModel) {

    fragment.setDriverTrackShown(false)

    // The status refresh runs only on the change from lost to found, and a missing arrival
    // timestamp or waiting time is passed as 0.
    if (fragment.forwardDriverPositionIsLost().get()) {
        fragment.forwardDriverPositionIsLost().set(false)
        //车辆信息
        fragment.forwardInfoWindowAdapter()
        ?.refreshStatus(fragment.getOrderStatusCode(),
                fragment.orderViewModel.orderEntityLiveData.value?.arrivalTimestamp?:0L,
                fragment.orderViewModel.orderEntityLiveData.value?.waitingTime?:0L)
    }

    var relay = false
    fragment.orderViewModel.orderEntityLiveData.value?.run {
        hlsctxPaxOrderEntity?.run {
            // With no order or sctx entity, relay stays false and the adapter hint is left
            // unchanged.
            relay = isRelayOrder
                    && paxOrderInfo?.orderStatus == "PICKUP_PASSENGER"
            fragment.forwardInfoWindowAdapter()?.pickUpShowRelayHint = relay
        }
    }

    fragment.forwardInfoWindowAdapter()?.refreshRouteInfo(eta.distance, eta.duration)


    //如果是等人状态，eta模型重置成-1，即无预计到达时间
    val status = fragment.orderViewModel.orderEntityLiveData.value?.hlsctxPaxOrderEntity?.paxOrderInfo?.orderStatus

    // In WAITING_PASSENGER a model with duration -1 and distance -1 replaces eta.
    fragment.forwardEtaInfoLiveData().postValue(
            if (status == "WAITING_PASSENGER") {
                HLSCTXETAModel().apply {
                    duration = -1
                    distance = -1f
                }
            } else eta
    )
}
