package com.cytavel.allpay.sign.model.entity

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/** One segment of the balance-sign dialog's text: its words, colour (#RRGGBB) and weight. */
@JsonIgnoreProperties(ignoreUnknown = true)
class BalanceSignContentTextModel {
    var text: String? = null
    var color: String? = null
    var bold: Boolean = false
}
