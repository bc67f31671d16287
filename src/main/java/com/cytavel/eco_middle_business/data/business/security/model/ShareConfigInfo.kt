/*
 * Carries share configuration strings. Jackson skips unknown JSON fields, and any field that is
 * absent keeps its empty default.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ShareConfigInfo(
        var domain: String = "",
        var originDomain: String = "",
        var picture: String = ""
)
