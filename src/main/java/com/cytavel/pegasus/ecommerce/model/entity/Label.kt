package com.cytavel.pegasus.ecommerce.model.entity

import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

/**
 * @ClassName Label
 */
data class Label(
        val guid: String? = null,
        var labelName: String? = null//标签名
) : ECommerceBaseBean()
