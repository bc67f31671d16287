/*
 * Serializable holder of travel statistics for week, month, year and total periods: mileage, order
 * count, order days, calories, carbon emission, money and a description. It also holds raw
 * JSONObject details for week, month and year. Most counters are nullable strings that default to
 * "0", so unset values read as zero text.
 */
package com.cytavel.userbundle.business.traveldata.model.entity

import com.alibaba.fastjson.JSONObject
import java.io.Serializable

class CalendarEntity : Serializable {
    var weekMileage: String? = "0"
    var monthOrderCount: String? = "0"
    var weekOrderCount: String? = "0"
    var limitMileage: Int = 0
    var yearBurnCalories: String? = "0"
    var weekDetail: JSONObject? = null
    var yearCarbonEmission: String? = "0"
    var yearDetail: JSONObject? = null
    var monthMileage: String? = "0"
    var monthDesc: String? = ""
    var weekOrderDays: String? = "0"
    var weekBurnCalories: String? = "0"
    var yearOrderCount: String? = "0"
    var weekCarbonEmission: String? = "0"
    var yearMileage: String? = "0"
    /**
     * Unlike the string counters, maxMileage, outSideMileage and limitMileage are numbers that
     * default to zero.
     */
    var maxMileage: Float = 0F
    var monthDetail: JSONObject? = null
    var dslUrl: String? = ""
    var monthCarbonEmission: String? = "0"
    var outSideMileage: Float = 0F
    var weekDesc: String? = ""
    var monthOrderDays: String? = "0"
    var yearOrderDays: String? = "0"
    var yearDesc: String? = ""
    var outTitle: String = ""
    var monthBurnCalories: String? = "0"
    var totalCarbonEmission: String? = "0"
    var totalBurnCalories: String? = "0"
    var totalMakeMoney: String? = "0"
    var weekMakeMoney: String? = "0"
    var monthMakeMoney: String? = "0"
    var yearMakeMoney: String? = "0"
    var totalMileage: String? = "0"
    var totalOrderCount: String? = "0"
    var totalDesc: String? = ""
    var totalOrderDays: String? = "0"
    var imageType: Int = 1
}
