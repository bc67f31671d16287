package com.cytavel.unpaid.model.entity

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

/** One line of an order's amount breakdown; a value with "-" is a reduction. */
@JsonIgnoreProperties(ignoreUnknown = true)
class AmountDetail : Serializable {
    var title: String? = null
    var value: String = ""
    var isTitleHighLight: Boolean = false
}
