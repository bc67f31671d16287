/*
 * Handles an sctx error: it marks the driver position as lost, sets an error status on the info
 * window, and reports the error through the UBT utility while the track-shown flag is clear.
 */
package com.cytavel.mapcommon.base.order

/**
 * sctx发生错误
 */
internal fun onHlError(fragment: VehiclePaxOrderDetailsMapFragment, errorCode: Int) {
    try {
        fragment.forwardDriverPositionIsLost().set(true)
        // Status is 819 when instantType equals 7, else 2457, including when no order is loaded.
        fragment.forwardInfoWindowAdapter()?.refreshStatus(
        if (fragment.orderViewModel.orderEntityLiveData.value?.instantType == 7) 819 else 2457)

        // Setting the flag blocks further reports until updateEta clears it again; with no order
        // or sctx entity, nothing is reported.
        if (!fragment.isDriverTrackShown()) {
            fragment.setDriverTrackShown(true)

            fragment.orderViewModel.orderEntityLiveData.value?.let {
                it.hlsctxPaxOrderEntity?.run {
                    fragment.getUbtUtil().reportError(
                            driverOrderId,
                            originDriverOrderId,
                            paxOrderInfo?.paxOrderId,
                            paxOrderInfo?.originPaxOrderId,
                            paxOrderInfo?.orderStatus,
                            System.currentTimeMillis(),
                            errorCode)
                }
            }
        }
    } catch (e:Exception){
        // Any exception is only printed, so errors here never reach the caller.
        e.printStackTrace()
    }
}
