package com.cytavel.userbundle.business.wallet.homev2.model.entity

import java.io.Serializable

/** The wallet's bank offers card: its "more" page and the offers; isExpose once shown from the network. */
data class BankBenefitData(var url: String? = null, var list: List<BankBenefitDetail>? = null) : Serializable {
    var isExpose: Boolean = false
}

/** One bank offer: its picture and the page it opens. */
data class BankBenefitDetail(var picUrl: String? = null, var url: String? = null) : Serializable
