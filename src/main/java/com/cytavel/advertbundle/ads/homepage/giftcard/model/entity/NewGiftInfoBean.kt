package com.cytavel.advertbundle.ads.homepage.giftcard.model.entity

/** The home gift package: its activity, whether the user has received it, and its awards. */
class NewGiftInfoBean {
    var activityCode: String? = null
    var activityName: String? = null
    var componentKey: String? = null
    var subTitle: String? = null
    var prizeReceived: Boolean = false
    var prizeDetailUrl: String? = null
    var awardList: List<NewAwardBean>? = null
}

/** One award of the package (a coupon): its name, count and where to use it. */
class NewAwardBean {
    var batchCode: String? = null
    var comments: String? = null
    var propertyName: String? = null
    var amount: Int = 0
    var offerUsed: Boolean = false
    var offerUrl: String? = null
}
