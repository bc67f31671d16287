package com.rentatix.sinan.view.pointsurvey.model

/**
 * Point survey: choose 1..score; extra is the hint of an optional free-text box.
 */
class SNPointSurveyBean(
    val score: Int = 0,
    val title: String = "",
    val content: String = "",
    val extra: String? = null,
    val surveyGuid: String? = null,
    val templateKey: String? = null
)
