/*
 * Request carrying a batch of position points; unknown JSON fields are ignored when parsing.
 * adCode and semanticslist default to LocationManager values, which are read again on each
 * constructor call that omits them.
 */
package com.cytavel.vehiclelocation.model

import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.BaseApiModel
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class VehicleCommonPositionReportReq(
	var productType: Int = VehicleBusinessBizType.ECO,
	var array: List<VehiclePositionMode>? = null,
	var adCode: String? = LocationManager.getInstance().adCode,
	var semanticslist: String? = LocationManager.getInstance().sensorInfo
) : BaseApiModel()
