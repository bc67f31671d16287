package com.cytavel.middle.securitycenter.entity

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/** The plate-video check answer: result true when the plate matched; code "1001"/"1002"/"2001"/"2002" tell why not. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CarCertResult(var result: Boolean = false, var code: String? = null, var failureMessage: String? = null)

/** Posted (EventBus) when a recording status was submitted, so guarantee views reload. */
class SCSafeGuaranteeRefreshEvent

/** Loudness of a recording segment in dB (0 = silence). */
@JsonIgnoreProperties(ignoreUnknown = true)
data class VolumeEntity(
    var decibelMin: Double? = null,
    var decibelMax: Double? = null,
    var decibelAvg: Double? = null,
    var pageId: String? = null
)
