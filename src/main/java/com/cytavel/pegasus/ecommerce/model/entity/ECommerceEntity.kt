/*
 * Holds one e-commerce item or card record as a mutable data class. Every field is nullable or has
 * a default, so an instance can be built empty and filled in field by field.
 */
package com.cytavel.pegasus.ecommerce.model.entity

import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * The generated equals, hashCode, toString and copy use only these parameters.
 */
data class ECommerceEntity(
    var hasExposed: Boolean = false,
    var skuId: String? = null,
    var itemId: String? = null,
    var itemName: String? = null,
    var listItemUrl: String? = null,
    var soldNum: String? = null,
    var totalNum: String? = null,
    var realNum: String? = null,
    var saleNum: String? = null,
    var virtualSalePrice: String? = null,
    var salePrice: Double? = null,
    var virtualType: String? = null,
    var virtualTypeDesc: String? = null,
    var traceId: String? = null,
    var itemLabels: List<Label>? = null,
    var activityInfo: ActivityInfo? = null,
    var cardType: String? = null,
    var bannerId: String? = null,
    var widthToDepthRatio: Double? = null,
    var effectiveStartTime: String? = null,
    var effectiveEndTime: String? = null,
    var ruleId: String? = null,
    var activityGoodsList: List<ActivityGood>? = null,
    var liveActivityList: List<BrandSaleGood>? = null,
    var skipUrl: String? = null,
    var session: String? = null,
    var skuName: String? = null,
    var categoryName: String? = null,
    var categoryId: String? = null,
    var originalPrice: Double? = null,
    var avaliableProperties: List<AvaliablePropertie>? = null,
    var preferentialPrice: Double? = null,
    var abVersion: String? = null
) : ECommerceBaseBean(){

    /**
     * Properties declared in the class body are outside the data-class equality and copy. Two
     * entities that differ only here compare equal, and copy() resets these to null.
     */
    var couponDesc: ArrayList<String>? =null
    var finalPrice: Double? = null
    /**
     * This is a mutable ArrayList, unlike the read-only List constructor fields, so it can be
     * appended to in place.
     */
    var leftLiveActivityList: ArrayList<BrandSaleGood>? =null
    var priceTypeLabel: String? = null
    var rightLiveActivityList: ArrayList<BrandSaleGood>? =null
}
