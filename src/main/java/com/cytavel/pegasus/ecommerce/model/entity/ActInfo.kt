/*
 * Brand activity bean whose text, link, picture and activity id fields are all nullable and
 * default to null.
 */
package com.cytavel.pegasus.ecommerce.model.entity

import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

data class ActInfo(
    var brandName: String? = null,
    var brandLogo: String? = null,
    var desc: String? = null,
    var brandLinkUrl: String? = null,
    var goodsPicUrl: String? = null,
    var activityIds: List<String>? = null
) : ECommerceBaseBean()
