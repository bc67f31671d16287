package com.cytavel.middle.poi_bundle.searchaddress.model.api

import com.cytavel.middle.poi_bundle.manager.model.PoiApiModel
import com.cytavel.networking.http.core.ActionValue

/** Asks for the user's home, company and starred addresses. */
@ActionValue("hitch.biz.getCommonAddress")
class PoiCommonAddressRequest : PoiApiModel()
