/*
 * Request for the position frequency config, sent under its action value; productType and userType
 * default to ECO and PAX, and orderGuid defaults to empty.
 */
package com.cytavel.vehiclelocation.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue("taxi.safe.position.getPositionFrequencyConfig")
class VehiclePositionFrequencyRequest(
	@param:VehicleBusinessBizType.TYPE var productType: Int = VehicleBusinessBizType.ECO,
	@param:VehiclePositionBizType.TYPE var userType: Int = VehiclePositionBizType.PAX,
	var orderGuid: String = ""
) : BaseApiModel()
