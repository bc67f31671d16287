/*
 * Holds nine mutable values as a data class, so equals and copy cover all of them.
 */
package com.cytavel.pegasus.ecommerce.model.entity

import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

data class ECActivityProduct(
    var hasExposed: Boolean = false,
    var originalPrice: Double? = null,
    var productId: String? = null,
    var skuId: String? = null,
    var productName: String? = null,
    var productUrl: String? = null,
    var salePrice: Double? = null,
    var promoTag: String? = null,
    var detailPageUrl: String? = null
) : ECommerceBaseBean()
