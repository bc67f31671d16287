package com.cytavel.allpay.agentpay.paywx.model.entity

import java.io.Serializable

/** WeChat's pay request as the gateway sends it. */
class WXPayQuestModel : Serializable {
    var appId: String? = null
    var nonceStr: String? = null
    var packValue: String? = null
    var mchId: String? = null
    var prepayId: String? = null
    var timeStamp: String? = null
    var paySign: String? = null
}
