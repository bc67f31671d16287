package com.cytavel.advertbundle.operationpos.posfactory.pay.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The banner of a pay result page (scene = PaySceneEnum.index). */
@ActionValue("platform.ad.payBanner")
class PayBannerRequest(var posCode: String?, var scene: Int) : BaseApiModel()
