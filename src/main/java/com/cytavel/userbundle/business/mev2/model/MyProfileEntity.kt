package com.cytavel.userbundle.business.mev2.model

/** The "my page" profile module (LEGO_MY_PAGE_MY_PROFILE): who the user is, as the page shows it. */
class MyProfileEntity {
    var headPortrait: String? = null
    var nickName: String? = null
    /** 0 man, 1 woman, -1 not given. */
    var sex: Int? = null
    var openVip: Boolean? = null
    var vipInfo: MyProfileHeaderMenuEntity? = null
    var medalInfo: MyProfileHeaderMenuEntity? = null
}

/** One entry under the name (the VIP level, the medals): its text and icon, where a tap leads, how it is animated. */
class MyProfileHeaderMenuEntity {
    var text: String? = null
    var iconUrl: String? = null
    var jumpUrl: String? = null
    var shimmerAnim: Boolean? = null
    /** The lottie JSON played once when the text changed since the last bind. */
    var lottieNewJson: String? = null
}
