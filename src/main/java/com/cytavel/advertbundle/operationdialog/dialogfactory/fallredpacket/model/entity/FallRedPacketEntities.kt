package com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.model.entity

import java.io.Serializable
import java.math.BigDecimal

/** The falling red packet of one activity: its awards, whether they were sent already, and its links. */
class FallRedPacketInfo : Serializable {
    var title: String? = null
    var subTitle: String? = null
    var autoSendPrize: Boolean = false
    var awardList: ArrayList<AwardBean>? = null
    var useBtn: StyleBean? = null
    var detailUrl: String? = null
    var useUrl: String? = null
}

/** One award of a red packet (coupon, discount, ride card, ad ...). */
class AwardBean : Serializable {
    var propertyName: String? = null
    var comments: String? = null
    var couponType: Int = 0
    var worthSettingType: Int = 0
    var upperWorth: String? = null
    var worth: BigDecimal? = null
    var discount: BigDecimal? = null
    var couponThreshold: BigDecimal? = null
    var maxDiscountAmount: BigDecimal? = null
    var validTime: Int = 0
    var awardType: Int = -1
    var unit: Int = 0
    var subheading: String? = null
    var effectiveDesc: String? = null
    var iconUrl: String? = null
    var adUrl: String? = null
    var isTop: Boolean = false
    var isShowGoToUseBtn: Boolean = false
}

/** A button's colours: a gradient (start, end, direction) or one pure colour. */
class StyleBean : Serializable {
    var isGradient: Boolean = false
    var isHorizontal: Boolean = false
    var backgroundStart: String? = null
    var backgroundEnd: String? = null
    var backgroundPure: String? = null
}
