/*
 * The pay banner answer wraps a list of positions, each with guid, title, message, picture and
 * link.
 */
package com.cytavel.advertbundle.operationpos.posfactory.pay.model.entity

class PayBannerInfo {
    var payOperationPos: List<PayBannerPos>? = null
}

class PayBannerPos {
    var guid: String? = null
    var title: String? = null
    var message: String? = null
    var posPicUrl: String? = null
    var url: String? = null
}
