/*
 * Request model with no fields, bound to the hitch.passenger.hzGuid action, so it sends only what
 * the EcoApiModel base supplies.
 */
package com.cytavel.eco_middle_business.data.business.pay.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hitch.passenger.hzGuid")
@JsonIgnoreProperties(ignoreUnknown = true)
class EcoHuaZhiGuidRequest : EcoApiModel()
