/*
 * Paged venue-list request whose defaults are page 0, size 10, activeModel 2 and scene "appHome";
 * callers may overwrite pageNum and scene.
 */
package com.cytavel.pegasus.ecommerce.model.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseApiRequest

/**
 *活动场馆列表信息
 */

@ActionValue(value = "activity.venue.list")
class ECVenueActListRequest : ECommerceBaseApiRequest() {
    var activeModel : Int = 2
    var needSuperInfo : Boolean = false
    var pageNum : Int = 0
    var pageSize : Int = 10
    var scene : String? = "appHome"
}
