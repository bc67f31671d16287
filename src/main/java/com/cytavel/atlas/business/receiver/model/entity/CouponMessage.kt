package com.cytavel.atlas.business.receiver.model.entity

/** The coupon push (TCP code 1005, body code 5001): its body carries the popup text. */
class CouponMessage {
    class CouponMessageBody {
        var code: Int = 0
        var msg: String? = null
    }
}
