package com.cytavel.map.sctx.driver

import com.cytavel.map.model.base.HLLatLonPoint

/** Told each driver position that is about to be uploaded. */
interface HLSCTXDriverCallback {
    fun onLocationChanged(point: HLLatLonPoint)
}
