package com.cytavel.map.sctx.utils

import com.cytavel.publicbundle.logger.Logger

/** The shared-trip map's log. */
object HLSCTXLog {
    private const val TAG = "HLSCTX"

    fun log(msg: String) {
        Logger.d(TAG, msg)
    }
}
