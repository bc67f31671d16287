package com.cytavel.eco_middle_business.data.config.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue("hitch.common.getOpenCityList")
class OpenCityListReq : EcoApiModel() {

    /**
     * The value 2 appears in three groups, so use each group only with its own field.
     */
    companion object {
        // 城市code
        const val LEVEL_CITY = 1
        // 区code
        const val LEVEL_DISTRICT = 2
        // 街道code
        const val LEVEL_STREET = 3
        /**
         * This value belongs in business, not in level or searchType.
         */
        const val BIZ_ECO = 2
        // 地址搜索-起点
        const val SEARCH_TYPE_START = 1
        // 地址搜索-终点
        const val SEARCH_TYPE_END = 2
        // get eco discount city list
        const val BIZ_ECO_DISCOUNT = 7
        // get carPool city list
        const val BIZ_CAR_POOL = 8
    }

    // 查询层级 1：城市 2：区 3：街道
    var level: Int? = null
    // 最新数据版本
    var cityVersion: String = ""
    // 地址类型 1地址搜索-起点 2地址搜索-终点
    var searchType: Int? = null

    /**
     * Takes one of the BIZ_ values; it is null until set.
     */
    var business: Int? = null
}
