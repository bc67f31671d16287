/*
 * Serializable comment tag pairing an index, default -1, with its text.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

class EcoCommentTag(
    var index: Int? = -1,
    var content: String? = ""): Serializable
