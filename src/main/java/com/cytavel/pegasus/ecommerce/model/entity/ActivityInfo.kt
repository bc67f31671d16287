/*
 * Nests ActivityDTO, so reaching the scene config takes two nullable hops,
 * activityDTO?.activitySceneConfigDTO. Every field defaults to null.
 */
package com.cytavel.pegasus.ecommerce.model.entity

import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

data class ActivityInfo(
    /**
     * 活动编号
     */
    var activityCode: String? = null,
    /**
     * 缩略活动配置信息
     */
    var activityDTO: ActivityDTO? = null,
    /**
     * 进行中的活动商品销售价
     */
    var salePrice: Double? = null
) : ECommerceBaseBean()
