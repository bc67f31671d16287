package com.cytavel.middle.poi_bundle.manager.model.api

import com.cytavel.middle.poi_bundle.manager.model.PoiApiModel
import com.cytavel.networking.http.core.ActionValue

/** Saves chosen destinations to the history; [data] is the JSON list of HistoryDestinationInfo. */
@ActionValue("hitch.biz.setHistoryDestination")
class SetHistoryDestinationRequest : PoiApiModel() {
    var scene: Int = 0
    var roleType: Int = 0
    var data: String? = null
    var businessType: String? = null
}
