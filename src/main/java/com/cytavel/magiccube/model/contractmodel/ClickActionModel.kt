package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.property.MapProperty
import com.cytavel.magiccube.model.property.StringProperty

/**
 * A click: a link to open, or a gateway request (module + action) to send.
 */
class ClickActionModel {
    @StringProperty var url: String? = null

    var http: HttpModel? = null

    fun hasValidClickUrl(): Boolean = !url.isNullOrBlank()

    fun hasValidHttp(): Boolean = http?.let { !it.module.isNullOrBlank() && !it.action.isNullOrBlank() } ?: false
}

class HttpModel {
    @StringProperty var module: String? = null
    @StringProperty var action: String? = null
    @StringProperty var loadingMsg: String? = null
    @MapProperty var params: Any? = null
    var config: HttpConfigModel? = null
}
