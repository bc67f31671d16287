package com.cytavel.allpay.precashier.entity

import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData

/** What the pre-cashier asks channels for: business, scene, style, pay project, orders and amount. */
open class PreCashierRequest {
    var businessType: String? = ""
    var scene: String? = ""
    var clientStyleType: String? = ""
    var payProjectGuid: String? = ""
    var orders: List<OrderInfoBean>? = null
    var amount: String? = ""
}

/** The pre-cashier dialog's request: the channels' request and the channel picked so far. */
class PreCashierDialogRequest : PreCashierRequest() {
    var selectedChannel: PayTypeBean? = null
}

/** The channels and the one picked. */
class PreCashierChannelDataResult {
    var selectedChannel: PayTypeBean? = null
    var payChannelData: PayTypeData? = null
}
