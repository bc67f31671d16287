package com.cytavel.userbundle.business.vip.refactory.vipcenter.model

import java.io.Serializable

/** What a surprise task paid out: its title, the prizes in it, how many coupons and the page that lists them. */
data class SurpriseRewardEntity(
    var title: String? = null, var prizeList: List<PrizeItem>? = null, var couponNum: Int = 0, var url: String? = null
) : Serializable {
    data class PrizeItem(var name: String? = null, var icon: String? = null) : Serializable
}
