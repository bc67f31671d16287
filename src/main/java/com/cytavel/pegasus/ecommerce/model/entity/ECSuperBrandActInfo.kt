/*
 * Holds the super brand sale data: the list of entries plus a trace id, a timestamp, and page and
 * image URLs, all nullable and defaulting to null.
 */
package com.cytavel.pegasus.ecommerce.model.entity

import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

data class ECSuperBrandActInfo(
        var superActList: List<com.cytavel.pegasus.ecommerce.model.entity.ECSuperAct>? = null,//超级品牌特卖的列表
        var traceId: String? = null,//追踪id
        var timestamp: Long? = null,//时间戳
        var brandActUrl: String? = null,// 品牌活动url
        var titleUrl: String? = null,//  title图片url
        var backgroundUrl: String? = null//背景图片url
) : ECommerceBaseBean()
/**
 * 超特品牌活动信息
 * */
