/*
 * Holds one driver order's details as a mutable, Java-serializable record that Jackson can fill
 * from JSON, including both route ends, the nested passenger journeys, and price and cancellation
 * fields.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import java.io.Serializable
import java.util.ArrayList

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Unknown JSON fields are skipped instead of failing the read. Every constructor parameter has a
 * default, so the JVM class also gets a no-argument constructor. Any field missing from the JSON
 * keeps its default, such as "0" for the distance strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverOrderDetail(
        var driverJourneyGuid: String = "",
        var startPosition: OrderAddress? = null,
        var endPosition: OrderAddress? = null,
        var driverName: String? = "",
        var seatCount: Int = 0,
        var planStartTime: String? = "",
        var startDistance: String = "0",
        var endDistance: String = "0",
        var journeyId: String = "",
        var orderStatus: Int? = 0,
        var cancelType: Int? = 0,
        var distance: Long = 0L,
        var driverMileagePrice: Long = 0L,
        var driverProFarePrice: Long = 0L,
        var ruleUrl: String = "",
        var driverDiscount: Int = 0,
        var totalBounty: Int = 0,
        var instantType: Int = 0,
        var paxJourneys: ArrayList<DriverPaxJourney> = arrayListOf(),
        var tollRule: String? = "",
        var cancelViewNewVersion: CancelViewNewVersionBean? = null,
        var frequentlyAskedQuestion: String? = "",
        var vehiclePlateNum: String? = "",
        var leftCancelCount: Int? = 0

) : Serializable
