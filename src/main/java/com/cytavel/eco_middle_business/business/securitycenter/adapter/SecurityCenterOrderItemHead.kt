/*
 * Wraps an order entity as the head item, with item type 0. The settings list starts null, is
 * assigned after construction and is ignored by Jackson.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

import com.cytavel.eco_middle_business.data.business.security.model.SecurityOrderEntity
import com.cytavel.eco_middle_business.data.business.security.model.SecurityOrderSettings

import org.codehaus.jackson.annotate.JsonIgnore

class SecurityCenterOrderItemHead(val entity: SecurityOrderEntity) : SecurityCenterOrderItem() {

    @JsonIgnore
    var settings: List<SecurityOrderSettings>? = null

    override val itemType: Int get() {
        return 0
    }
}
