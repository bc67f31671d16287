package com.cytavel.map.sctx.model.net.api

import com.cytavel.map.sctx.model.base.HLSCTXArg1
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Uploads the driver's positions for the orders whose position is shared. */
@ActionValue("lbs.sctx.uploadDriverPosition")
class HLDriverUploadPositionRequest : BaseApiModel() {
    var arg0: String? = null
    var arg1: HLSCTXArg1? = null
}
