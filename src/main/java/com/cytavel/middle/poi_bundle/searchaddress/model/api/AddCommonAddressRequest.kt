/*
 * Request body that saves one common address through the hitch gateway; its action comes from
 * ActionValue.
 */
package com.cytavel.middle.poi_bundle.searchaddress.model.api

import com.cytavel.middle.poi_bundle.manager.model.PoiApiModel
import com.cytavel.middle.poi_bundle.searchaddress.model.PoiCommonAddressInfo
import com.cytavel.networking.http.core.ActionValue

/** Saves one common address under [addressType]. */
@ActionValue("hitch.biz.addCommonAddress")
class AddCommonAddressRequest : PoiApiModel() {
    /**
     * The address kind code, 0 unless set.
     */
    var addressType: Int = 0
    var address: PoiCommonAddressInfo? = null
}
