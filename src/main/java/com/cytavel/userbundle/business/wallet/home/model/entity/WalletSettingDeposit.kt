package com.cytavel.userbundle.business.wallet.home.model.entity

/** url: the deposit page the wallet settings open; empty when the deposit is waived. */
class WalletSettingDeposit {
    var url: String? = null
}
