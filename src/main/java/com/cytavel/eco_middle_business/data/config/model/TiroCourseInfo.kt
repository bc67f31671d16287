/*
 * Carries a type, which defaults to 1, plus a main title, a subtitle, a button title and a button
 * URL, which all default to empty.
 */
package com.cytavel.eco_middle_business.data.config.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Jackson skips unknown JSON properties here instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TiroCourseInfo(

    var type: Int = 1,

    //主标题
    var mainTitle: String = "",

    //副标题
    var subTitle: String = "",

    var buttonTitle: String = "",

    var buttonUrl: String = ""
)
