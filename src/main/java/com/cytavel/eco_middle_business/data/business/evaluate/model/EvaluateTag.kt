/*
 * Serializable model of one comment tag holding its index, text and a checked flag; unknown JSON
 * fields are ignored during Jackson parsing.
 */
package com.cytavel.eco_middle_business.data.business.evaluate.model

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class EvaluateTag(
    var index: Int = 0,
    var content: String = "",
    var check: Boolean = false,
) : Serializable
