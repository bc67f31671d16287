package com.cytavel.userbundle.business.redpacket.home.model.entity

/** The red packet amount; withDrawAmount above zero means a withdrawal is in progress. */
class RedPacketInfo {
    var amount: String = "0"
    var canWithdraw: Boolean = false
    var withDrawAmount: String? = null
    var remainWithdrawTime: Int = 0
    var lowerLimitAmount: String? = null
}

/** The red packet page's banner: its image and the page it opens. */
class RideAwardInfoBean {
    var imageUrl: String = ""
    var detailUrl: String = ""
}
