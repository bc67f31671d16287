/*
 * Goods item bean with SKU, names, two separate nullable prices, tags and a picture URL, each
 * defaulting to null.
 */
package com.cytavel.pegasus.ecommerce.model.entity

import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

data class ActivityGood(
    var skuId: String? = null,
    var skuName: String? = null,
    var salePrice: Double? = null,
    var skuSalePrice: Double? = null,
    var activityTags: List<String>? = null,
    var goodsPicURL: String? = null,
    var goodsName: String? = null
) : ECommerceBaseBean()
