/*
 * Carries a driver's identity, rating and vehicle details as one serializable object; every field
 * has a non-null default, so it can be built empty.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

class EcoDriverInfo(
        var driverId: String = "",
        var driverGuid: String = "",
        var driverUserGuid: String = "",
        var name: String = "",
        var sex: Int = 0,
        var avatar: String = "",
        var avatarIndex: Int = 0,
        var rating: String = "",
        var vehicleModelName: String = "",
        var vehicleColor: String = "",
        var vehiclePlateNum: String = "",
        var orderTimes: Int = 0
) : Serializable
