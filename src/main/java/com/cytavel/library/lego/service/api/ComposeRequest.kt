/*
 * Request body tagged with the action value lego.bff.data. PlatformDataProviderV2 fills it from
 * the request param, the base params and its own stored params, with empty strings as defaults.
 */
package com.cytavel.library.lego.service.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue("lego.bff.data")
class ComposeRequest(var pageCode: String? = "") : BaseApiModel() {
    var moduleKey: Array<String>? = null
    var params: Map<String, Any?>? = null
    var uid: String = ""
    var lat: String = ""
    var lng: String = ""
    var originCityCode: String = ""
    var originAdCode: String = ""
    var cityCode: String = ""
    var adCode: String = ""
}
