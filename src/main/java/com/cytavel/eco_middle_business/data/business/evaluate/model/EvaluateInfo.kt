/*
 * Serializable comment data: score, text and tag list, each nullable yet defaulting to zero or
 * empty; unknown JSON fields are ignored.
 */
package com.cytavel.eco_middle_business.data.business.evaluate.model

import java.io.Serializable
import java.util.ArrayList

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class EvaluateInfo(
    var commentScore: Int? = 0,
    var commentContent: String? = "",
    var commentTags: ArrayList<EvaluateTag>? = arrayListOf(),
) : Serializable
