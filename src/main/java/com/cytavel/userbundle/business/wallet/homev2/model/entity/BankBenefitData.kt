package com.cytavel.userbundle.business.wallet.homev2.model.entity

import java.io.Serializable

/** The wallet's bank offers card: its "more" page and the offers. */
data class BankBenefitData(var url: String? = null, var list: List<BankBenefitDetail>? = null) : Serializable

/** One bank offer: its picture and the page it opens. */
data class BankBenefitDetail(var picUrl: String? = null, var url: String? = null) : Serializable
