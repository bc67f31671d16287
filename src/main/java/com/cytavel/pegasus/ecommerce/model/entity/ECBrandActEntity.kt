/*
 * Describes one brand sale activity and its products. Every field except hasExposed is nullable
 * and starts as null, so any value that is never set stays null.
 */
package com.cytavel.pegasus.ecommerce.model.entity

import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

/**
 * equals and hashCode compare all ten constructor properties, including hasExposed.
 */
data class ECBrandActEntity(
        var hasExposed: Boolean = false,//是否已经曝光过
        var activityModel: Int? = null,//活动样式
        var activityId: String? = null,//活动Id
        var brand: String? = null,//品牌名称
        var brandLogoUrl: String? = null,//品牌logo地址
        var activityStartTime: Long? = null,//活动开始时间
        var activityEndTime: Long? = null,//活动结束时间
        var brandActDetailUrl: String? = null,//品牌活动详情页h5
        var activityProductList: List<ECActivityProduct>? = null,//商品列表
        var _traceId: String? = null,
) : ECommerceBaseBean()
