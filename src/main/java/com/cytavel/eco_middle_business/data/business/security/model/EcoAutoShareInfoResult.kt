/*
 * Auto-share status from getAutoShareInfo: a status plus start and end strings for cross and inner
 * sharing. Jackson ignores unknown fields.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class EcoAutoShareInfoResult (
    var crossStatus: Int = 0,
    var crossStartTime: String = "",
    var crossEndTime: String = "",
    var innerStatus: Int = 0,
    var innerStartTime: String = "",
    var innerEndTime: String = "")
