package com.cytavel.userbundle.business.vip.refactory.vipcenter.model

import java.io.Serializable

/** What a surprise task paid out: its title and the prizes in it. */
data class SurpriseRewardEntity(var title: String? = null, var prizeList: List<PrizeItem>? = null) : Serializable {
    data class PrizeItem(var name: String? = null, var icon: String? = null) : Serializable
}
