package com.cytavel.userbundle.business.wallet.withhold.model.entity

/** A channel the user can sign the withhold agreement through: its title, code and icon (0 or less: none). */
data class SignChannelItem(var name: String? = null, var channel: String = "", var image: Int = 0)
