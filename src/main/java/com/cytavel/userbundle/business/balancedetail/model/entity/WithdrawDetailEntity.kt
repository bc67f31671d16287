package com.cytavel.userbundle.business.balancedetail.model.entity

import java.io.Serializable

/** What a withdrawal may take: the amounts, rule page, marketing tip and the ID check data. */
class WithdrawDetailEntity : Serializable {
    var certificateType: String? = null
    var firstSixOfIdCard: String? = null
    var maxAmount: String? = null
    var giveAmount: String? = null
    var settleAmount: String? = null
    var ruleUrl: String? = null
    var tips: Tips? = null

    class Tips : Serializable {
        var message: String? = null
        var action: String? = null
        var actionColor: String? = null
        var actionUrl: String? = null
    }
}
