/*
 * Request body for checkPhoneNum; mobilePhone is an empty string unless the caller sets it.
 */
package com.cytavel.eco_middle_business.data.business.phone.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue("hitch.usercenter.phone.check")
class EcoPhoneNumCheckRequest(var mobilePhone: String = "") : EcoApiModel()
