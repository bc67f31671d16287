/*
 * Holds seven nullable values, each defaulting to null, so it builds with no arguments and is
 * filled later through var properties.
 */
package com.cytavel.pegasus.ecommerce.model.entity

import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

data class AvaliablePropertie(
    var batchCode: String? = null,
    var guid: String? = null,
    var propertyName: String? = null,
    var couponType: Int? = null,
    var discount: Double? = null,
    var deductionAmount: Double? = null,
    var couponThreshold: Double? = null
) : ECommerceBaseBean()
