package com.cytavel.ads.dataservice.model

/**
 * The creatives the ad server returns for one ad unit.
 */
class HBAdSourcesBean {
    var adUnitId: String? = null
    var impid: String? = null
    var errorCode: Int = 0
    var msg: String? = null
    var creative: List<HBAdCreativeBean>? = null
}
