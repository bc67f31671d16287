/*
 * Pairs a url and label with an insurance status; unknown JSON fields are ignored.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class InsuranceLink(
    var url: String? = "",
    var label: String? = "",
    var status: Int = STATUS_UN_INSURE
) : Serializable {
    /**
     * status defaults to STATUS_UN_INSURE, so a link built without one reads as not insured.
     */
    companion object {
        //未投保
        const val STATUS_UN_INSURE = 1
        //已投保
        const val STATUS_INSURED = 2
    }
}
