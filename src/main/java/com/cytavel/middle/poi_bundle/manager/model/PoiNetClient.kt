package com.cytavel.middle.poi_bundle.manager.model

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.middle.poi_bundle.manager.model.service.HitchService

/** The POI bundle's gateway services; the common and history addresses live with the hitch business. */
object PoiNetClient {
    val hitchService: HitchService
        get() = FetchManager.getInstance().getRetrofit(BizTypeEnum.HITCH.bizType).create(HitchService::class.java)
}
