/*
 * Request body for the "obtain.driver.hello.token" action, with four nullable strings that start
 * as null.
 */
package com.cytavel.atlas.business.splash.model.api

import com.cytavel.networking.http.core.ActionValue

@ActionValue("obtain.driver.hello.token")
class HelloDeviceTokenReq{
    var processId: String? = null
    var deviceToken: String? = null
    var sid: String? = null
    var deviceRiskId: String? = null
}
