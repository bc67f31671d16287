package com.cytavel.advertbundle.operationpos.posfactory.main.transitcode.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The banners of the transit code scan page for a bus card type. */
@ActionValue("platform.ad.transitCode")
class TransitCodeRequest(var busType: String?) : BaseApiModel()
