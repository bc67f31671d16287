package com.cytavel.advertbundle.ads.homepage.giftcard.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Asks for the user's home gift package; cache: the server may answer from its cache (not on the app's first query). */
@ActionValue("marketing.homeGift.info")
class NewGiftInfoRequest(var cache: Boolean = false) : BaseApiModel()

/** Runs [method] of the gift activity for the user; [param] is the JSON of a [CardDistributeGiftBean]. */
@ActionValue("marketing.homeGift.receive")
class NewGiftReceiveRequest(var activityCode: String? = null, var method: String? = null) : BaseApiModel() {
    var param: String? = null
}

/** Who receives the package, and where. */
class CardDistributeGiftBean {
    var activityCode: String? = null
    var cityCode: String? = null
    var mobile: String? = null
    var componentKey: String? = null
}
