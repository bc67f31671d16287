package com.cytavel.eco_middle_business.data.business.driver.model

/**
 * Description  : 路线图列表组件
 */
data class RouteAidListNewBean(
        var aidText: String? = "",
        var aidUrl: String? = ""
) : java.io.Serializable
