package com.cytavel.map.sctx.passenger

import com.cytavel.map.sctx.model.base.HLSCTXETAModel

/** What the passenger's shared-trip map tells its page. */
interface HLSCTXPaxCallback {
    /** The driver's remaining time (s) and distance (m) changed. */
    fun onETAChanged(eta: HLSCTXETAModel)

    /** The driver's position can no longer be shown ([HLSCTXPassengerManager.ERROR_DOWNGRADE] after repeated route errors). */
    fun onError(errorCode: Int)
}
