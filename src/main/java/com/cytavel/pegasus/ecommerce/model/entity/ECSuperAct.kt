/*
 * Holds one entry of the super brand sale list. It has optional ad content, optional mall activity
 * content, a type code, and a position that defaults to 0.
 */
package com.cytavel.pegasus.ecommerce.model.entity

import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

data class ECSuperAct(
        var hasExposed: Boolean = false,//是否已经曝光过
        var type: Int? = null,//类型
        var sspAdInfo: HBAdSourcesBean? = null,//广告内容
        var actInfo: com.cytavel.pegasus.ecommerce.model.entity.ActInfo? = null,//商城的内容
        var _position: Int = 0,
) : ECommerceBaseBean()
