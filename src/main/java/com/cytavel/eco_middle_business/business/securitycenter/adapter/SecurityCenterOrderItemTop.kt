/*
 * Wraps an order entity as the top item, with item type 1. It also carries driver page info and
 * certificate info, which are both null until assigned after construction and both ignored by
 * Jackson.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

import com.cytavel.eco_middle_business.data.business.driver.model.DriverCertInfo
import com.cytavel.eco_middle_business.data.business.driver.model.EcoDriverPageInfo
import com.cytavel.eco_middle_business.data.business.security.model.SecurityOrderEntity

import org.codehaus.jackson.annotate.JsonIgnore

class SecurityCenterOrderItemTop(val entity: SecurityOrderEntity) : SecurityCenterOrderItem() {

    @JsonIgnore
    var driverPageInfo: EcoDriverPageInfo? = null
    @JsonIgnore
    var certInfo: DriverCertInfo? = null
    override val itemType: Int get() {
        return 1
    }
}
