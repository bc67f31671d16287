package com.cytavel.platform.accountinfo.useraccount.model

/** The account state the server sends with the user's info: the bike-occupation warning (type 0 none) and its text. */
class UserAccountInfo {
    var bikeOccupyWarnType: Int = 0
    var bikeOccupyWarn: String? = null
}
