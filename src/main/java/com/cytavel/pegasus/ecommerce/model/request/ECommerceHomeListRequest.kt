/*
 * Holds the filter and paging fields for the "hellomall.goods.waterfall" list request, with
 * category ids, city code, attribute conditions, excluded card ids and scene all optional.
 */
package com.cytavel.pegasus.ecommerce.model.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseApiRequest

/**
 * 出行首页tab列表加载 http api 请求参数
 * excludeCards 可选项 卡片id
 */
@ActionValue(value = "hellomall.goods.waterfall")
class ECommerceHomeListRequest : ECommerceBaseApiRequest() {
    //出行首页服务墙专属 前端类目id
    var frontCategoryIds: MutableList<String>? = null

    /**
     * Non-null default "hellogoods" unless a caller replaces or clears it.
     */
    var business: String? = "hellogoods"

    //城市编码
    var saleCityCode: String? = null

    //商品查询入口
    var source: String? = null

    //来源服务渠道 1-出行
    var sourceChannelId: Int = 1

    //查询条件数组
    var attrSearchConditions: MutableList<AttrSearchConditions>? = null

    //商品名称
    var itemName: String? = null

    //排除的卡片
    var excludeCards: MutableList<Int>? = null

    //服务墙场景值
    var scene: String? = null

    var readyForStagger = 1

    /**
     * Paging fields default to null rather than to a page number or size.
     */
    var pageNum: Int? = null

    var pageSize: Int? = null
}
