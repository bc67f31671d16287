/*
 * One rate of the service survey: its name and its tags.
 */
package com.rentatix.sinan.entity.servicesurvey

import com.rentatix.sinan.entity.OptionTag

class ServiceSurveyOption {
    var optionGuid: String = ""
    var optionName: String = ""
    var optionTag: List<OptionTag>? = null
}
