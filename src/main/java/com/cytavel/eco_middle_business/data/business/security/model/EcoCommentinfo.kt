/*
 * Holds a serializable ride comment: score defaulting to -1, empty content and an empty tag list.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

class EcoCommentinfo(var commentScore: Int? = -1,
                     var commentContent: String? = "",
                     var commentTags: ArrayList<EcoCommentTag>? = ArrayList()) : Serializable {
}
