/*
 * Holds driver name, plate number, vehicle model and colour for a passenger journey; each field
 * defaults to an empty string.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Unknown JSON keys are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class LatestPaxJourney(
    /**
     * 司机名称
     */
    var name: String? = "",
    /**
     * 车牌号
     */
    var vehiclePlateNum: String? = "",
    /**
     * 车型
     */
    var vehicleModelName: String? = "",
    /**
     * 车颜色
     */
    var vehicleColor: String? = ""
)
