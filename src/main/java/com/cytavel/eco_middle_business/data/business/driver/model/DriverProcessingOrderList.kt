package com.cytavel.eco_middle_business.data.business.driver.model

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * @describe:进行中订单列表响应
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverProcessingOrderList(
        var list: List<DriverProcessingInfo>? = null
) : Serializable
