package com.cytavel.pegasus.ecommerce.model.request

import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

/**
 * 商品属性查询参数
 */
class AttrSearchConditions : ECommerceBaseBean() {
    //属性键
    var searchKey: String? = null

    //查询值
    var searchVals: MutableList<String>? = null
}
