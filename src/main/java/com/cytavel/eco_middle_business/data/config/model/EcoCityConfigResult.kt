/*
 * Stores one city configuration: icon URL, title, message, business type, open and schedule flags,
 * and the CityResult lists.
 */
package com.cytavel.eco_middle_business.data.config.model

//保存的结果集
class EcoCityConfigResult {

    var iconUrl: String = ""
    var openCities: CityResult? = null
    var businessType: Int? = null
    var title: String = ""
    var msg: String? = null
    var open: Boolean = false
    var scheduleOpen: Boolean =false

}
