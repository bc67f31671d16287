/*
 * Request model sent under the hitch.biz.addressSynchronize action, with requestType defaulting to
 * 1.
 */
package com.cytavel.middle.poi_bundle.searchaddress.model.api

import com.cytavel.middle.poi_bundle.manager.model.PoiApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue("hitch.biz.addressSynchronize")
class PoiCommonGrayRequest: PoiApiModel() {

    var requestType = 1
}
