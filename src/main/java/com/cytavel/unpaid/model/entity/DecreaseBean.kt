package com.cytavel.unpaid.model.entity

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

/** One reduction on an unpaid order: its title and amount (sent back as is when confirming). */
@JsonIgnoreProperties(ignoreUnknown = true)
class DecreaseBean : Serializable {
    var title: String? = null
    var value: String? = null
}
