/*
 * Plain holder of an order's name, status code, header texts, item status codes and a nullable
 * lightUp value.
 */
package com.cytavel.eco_middle_business.data.business.security.model

data class SecurityOrderEntity(
    var name: String? = "",
    var status: Int = 0,
    var header: String? = "",
    var subHeader: String? = "",
    var itemStatus: List<Int>? = null,
    var lightUp: Int? = 0
)
