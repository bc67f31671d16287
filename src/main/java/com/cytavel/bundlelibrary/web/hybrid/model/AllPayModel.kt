package com.cytavel.bundlelibrary.web.hybrid.model

import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

/** The "allpay" bridge's cashier call as the page sends it: the orders to pay under "payList". */
@JsonIgnoreProperties(ignoreUnknown = true)
class AllPayModel : Serializable {
    var payList: List<OrderInfoBean>? = null
}
