package com.cytavel.allpay.paycomponent.model.entity

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

/** A payment on a channel that signs the no-password agreement with it (from an H5 page). */
@JsonIgnoreProperties(ignoreUnknown = true)
class PayWithSignModelV2 : Serializable {
    var businessType: String? = ""
    var amount: String? = "0"
    var channel: String? = ""
    var signChannel: String? = ""
    var creditModel: String? = ""
    var actionOrigin: String? = ""
    var adCode: String? = ""
    var cityCode: String? = ""
    var orders: List<OrderInfoBean>? = null
}
