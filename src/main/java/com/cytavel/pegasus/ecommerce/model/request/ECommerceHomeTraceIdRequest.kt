package com.cytavel.pegasus.ecommerce.model.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseApiRequest

/**
 * 获取出行首页服务墙请求 traceId 参数
 */
@ActionValue(value = "hellomall.goods.traceid")
class ECommerceHomeTraceIdRequest : ECommerceBaseApiRequest()
