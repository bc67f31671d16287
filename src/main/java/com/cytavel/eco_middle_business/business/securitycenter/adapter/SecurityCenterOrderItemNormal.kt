/*
 * Wraps an order entity as the normal item, with item type 2. The settings list starts null, is
 * assigned after construction and is skipped by Jackson mapping.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

import com.cytavel.eco_middle_business.data.business.security.model.SecurityOrderEntity
import com.cytavel.eco_middle_business.data.business.security.model.SecurityOrderSettings

import org.codehaus.jackson.annotate.JsonIgnore

class SecurityCenterOrderItemNormal(val entity: SecurityOrderEntity) : SecurityCenterOrderItem() {

    @JsonIgnore
    var settings: List<SecurityOrderSettings>? = null

    override val itemType: Int get() {
        return 2
    }
}
