/*
 * Has the same fields and defaults as VehicleCommonPositionReportReq: a point batch, with adCode
 * and semanticslist read from LocationManager whenever a constructor call omits them.
 */
package com.cytavel.vehiclelocation.model

import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.BaseApiModel
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class VehicleOrderPositionReportReq(
	var productType: Int = VehicleBusinessBizType.ECO,
	var array: List<VehiclePositionMode>? = null,
	var adCode: String? = LocationManager.getInstance().adCode,
	var semanticslist: String? = LocationManager.getInstance().sensorInfo
) : BaseApiModel()
