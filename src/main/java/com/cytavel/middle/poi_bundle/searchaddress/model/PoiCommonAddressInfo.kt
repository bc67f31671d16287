package com.cytavel.middle.poi_bundle.searchaddress.model

/** One common address; [set] is false for the placeholder entries that invite the user to add one. */
class PoiCommonAddressInfo {
    var id: String? = null
    var poiId: String? = null
    var shortAddr: String? = null
    var longAddr: String? = null
    var lon: String? = null
    var lat: String? = null
    var cityCode: String? = null
    var adCode: String? = null
    var type: CommonAddressType = CommonAddressType.Star
    var set: Boolean = false
    var order: Int? = null
}
