/*
 * Holds one column's title, more-link URL and nullable item list; moreFlag defaults to true,
 * columnItems to null.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

data class SecurityCenterColumn(
    /**
     * 栏目title
     */
    var title: String? = "",

    /**
     * 栏目点击更多的跳转
     */
    var moreUrl: String? = "",

    /**
     * 栏目item
     */
    var columnItems: List<ColumnItem>? = null,
    /**
     * 是否展示更多
     */
    var moreFlag: Boolean = true
) : Serializable
