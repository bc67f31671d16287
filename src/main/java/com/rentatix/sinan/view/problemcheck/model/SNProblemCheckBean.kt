package com.rentatix.sinan.view.problemcheck.model

/**
 * Problem check: one option to pick from optionList, and an optional free-text box (extra is its hint).
 */
class SNProblemCheckBean(
    val title: String = "",
    val extra: String? = null,
    val surveyGuid: String? = null,
    val templateKey: String? = null,
    val optionList: List<OptionItem> = emptyList()
)
