/*
 * Plain mutable holder for an area's code, name, spelling and level; every field defaults to an
 * empty string.
 */
package com.cytavel.eco_middle_business.data.config.model

class AreaItem {
    var areaCode: String = ""
    var areaName: String = ""
    var spelling: String = ""
    var level: String = ""
}
