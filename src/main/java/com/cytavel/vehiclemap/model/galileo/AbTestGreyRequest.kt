/*
 * Request model carrying a single grey key, tagged with action value hitch.common.ab.
 */
package com.cytavel.vehiclemap.model.galileo

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue("hitch.common.ab")
class AbTestGreyRequest(var greyKey: String = "") : BaseApiModel()
