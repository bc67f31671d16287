/*
 * Request whose only field of its own is an immutable journeyType set at construction; unknown
 * JSON properties are skipped.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("taxi.passenger.latestDriverInfoOfPax")
@JsonIgnoreProperties(ignoreUnknown = true)
class GetLatestPaxJourneyRequest(val journeyType: Int) : EcoApiModel()
