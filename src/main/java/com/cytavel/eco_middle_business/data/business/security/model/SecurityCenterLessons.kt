package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

/**
 * 安全课堂
 */
data class SecurityCenterLessons(
    var title: String? = "",
    var lessonList: List<LessonItem>? = null
) : Serializable
