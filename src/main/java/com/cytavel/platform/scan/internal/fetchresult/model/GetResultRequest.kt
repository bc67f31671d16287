package com.cytavel.platform.scan.internal.fetchresult.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Asks the server what a scanned code that no local route knows stands for. */
@ActionValue("platform.scan.getResult")
class GetResultRequest : BaseApiModel() {
    var originalCode: String? = null
}
