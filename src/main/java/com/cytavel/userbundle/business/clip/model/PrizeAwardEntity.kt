package com.cytavel.userbundle.business.clip.model

/** The prize a matched pin code awards: a coupon (prizeType 1; couponType 2 = discount) or a card. */
class PrizeAwardEntity {
    var prizeCode: String? = null
    var prizeName: String? = null
    var prizeType: Int? = null
    var couponType: Int? = null
    var worth: String? = null
    var icon: String? = null
    var comments: String? = null
    var targetUrl: String? = null
    /** "new" for a newcomer. */
    var userTag: String? = null
}
