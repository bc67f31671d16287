/*
 * Request for the "hellomall.superBrandAct.list" action carrying untyped app and device maps plus
 * an optional scene string.
 */
package com.cytavel.pegasus.ecommerce.model.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseApiRequest

@ActionValue(value = "hellomall.superBrandAct.list")
class ECSuperBrandActRequest : ECommerceBaseApiRequest() {
    var app: MutableMap<*, *>? = null
    var device: MutableMap<*, *>? = null
    var scene: String? = null
}
