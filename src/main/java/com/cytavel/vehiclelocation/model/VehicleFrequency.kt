/*
 * Collect and upload interval pair, both zero when absent; unknown JSON fields are ignored.
 */
package com.cytavel.vehiclelocation.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class VehicleFrequency(var collect: Long = 0L, var upload: Long = 0L) : Serializable
