/*
 * Mutable holder for one city's code, name, level and spelling; every field starts as null.
 */
package com.cytavel.eco_middle_business.data.config.model

class CityItem {
    var cityCode: String? = null
    var cityName: String? = null
    var level: String? = null
    var spelling: String? = null
}
