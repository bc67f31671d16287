package com.cytavel.advertbundle.operationpos.posfactory.main.lbs.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The LBS icon on the home map for a position type. */
@ActionValue("platform.ad.mainLbs")
class LbsRequest(var type: Int) : BaseApiModel()
