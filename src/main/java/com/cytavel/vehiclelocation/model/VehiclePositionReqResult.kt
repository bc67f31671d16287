/*
 * Holds the code and message of a vehicle-position request result, ignoring any unknown JSON
 * fields.
 */
package com.cytavel.vehiclelocation.model

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class VehiclePositionReqResult(var code: Int = 0, var msg: String = "") :
        Serializable
