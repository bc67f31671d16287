/*
 * Serializable entry with a title, subheader, image and link, each nullable and defaulting to
 * empty.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

data class ColumnItem(
    var title: String? = "",
    var subHeader: String? = "",
    var imageUrl: String? = "",
    var url:String? = ""
) : Serializable
