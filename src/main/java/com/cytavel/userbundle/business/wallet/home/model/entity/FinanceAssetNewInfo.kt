package com.cytavel.userbundle.business.wallet.home.model.entity

import java.io.Serializable

/** The wallet's borrow entry: its title, the link text (the number in it is shown large) and its badge. */
data class FinanceAssetNewInfo(
    var title: String? = null,
    var linkName: String? = null,
    var tag: FinanceInfoTag? = null
) : Serializable

/** A badge on the borrow entry; [guid] tells a new badge from the one the user already opened. */
data class FinanceInfoTag(var guid: String? = null, var cornerMarkUrl: String? = null) : Serializable
