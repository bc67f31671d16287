package com.cytavel.allpay.view

import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData

/** The channel a [PayChannelView] has picked: the code to pay with and whether it signs too. */
class ChannelInfo {
    var channelInfo: PayTypeData? = null
    var selectChannel: PayTypeBean? = null
    var channelCode: String? = ""
    var payWithSign: Boolean = false
}
