package com.cytavel.userbundle.business.wallet.home.model.entity

import java.io.Serializable

/** The borrow-money entry of the wallet: shown when status, its amount and subtitle, and a badge icon. */
data class FinanceAssertInfo(
    var status: Boolean = false,
    var creditAmount: String? = null,
    var viceTitle: String? = null,
    var iconPath: String = ""
) : Serializable
