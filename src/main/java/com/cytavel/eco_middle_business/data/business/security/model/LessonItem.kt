/*
 * Pairs a lesson image URL with its link, both defaulting empty.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

data class LessonItem(
    /**
     * 课程图片
     */
    var imageUrl: String? = "",
    /**
     * 课程跳转
     */
    var url: String? = ""
) : Serializable
