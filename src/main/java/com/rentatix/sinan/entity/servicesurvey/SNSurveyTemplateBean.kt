package com.rentatix.sinan.entity.servicesurvey

/**
 * Service survey: a title, three rates with their tags, and an optional free-text hint (extra).
 */
class SNSurveyTemplateBean(
    val title: String = "",
    val extra: String? = null,
    val surveyGuid: String? = null,
    val templateKey: String? = null,
    val optionList: OptionList? = null
) {
    class OptionList(
        val dissatisfied: ServiceSurveyOption? = null,
        val normal: ServiceSurveyOption? = null,
        val satisfaction: ServiceSurveyOption? = null
    )
}
