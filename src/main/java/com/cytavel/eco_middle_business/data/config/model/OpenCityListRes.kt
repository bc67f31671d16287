/*
 * Holds a version string, empty by default, and a list of area items that stays null until set.
 */
package com.cytavel.eco_middle_business.data.config.model

class OpenCityListRes {
    // 最新版本号
    var version: String = ""
    // 城市区域列表
    var areaInfoList: List<com.cytavel.eco_middle_business.data.config.model.AreaItem>? = null
}
