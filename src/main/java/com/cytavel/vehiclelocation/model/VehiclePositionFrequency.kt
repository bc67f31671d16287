/*
 * Frequency config holding slow and fast VehicleFrequency pairs, which stay null if missing, plus
 * a dispatchMode defaulting to 10 and a journey flag.
 */
package com.cytavel.vehiclelocation.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class VehiclePositionFrequency(
        var slowFrequency: VehicleFrequency? = null,
        var fastFrequency: VehicleFrequency? = null,
        var dispatchMode: Int = 10,
        var journeyProcessing: Boolean = false
) : Serializable
