/*
 * Wraps a nullable list of PaxProcessingInfo entries, null when absent.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Extra JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PaxProcessingList(
    var list: List<PaxProcessingInfo>? = null
)
