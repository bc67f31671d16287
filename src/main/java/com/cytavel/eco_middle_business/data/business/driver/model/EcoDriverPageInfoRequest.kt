/*
 * Request model for the "taxi.driver.getDriverInfo" action; it carries an optional driver info id
 * and a page type, which defaults to "0".
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue(value = "taxi.driver.getDriverInfo")
class EcoDriverPageInfoRequest(
    var driverInfoId: String? = null,
    var pageType: String? = "0"
) : EcoApiModel()
