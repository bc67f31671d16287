/*
 * Holds one audit node's status code, name and description, is Serializable and ignores unknown
 * JSON fields.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AuditFailedReason(
        var nodeStatus: Int = 0,
        var nodeName: String? = "",
        var nodeDesc: String? = ""
) : java.io.Serializable
