package com.cytavel.userbundle.business.mev2.model

/** The "my page" profile module (LEGO_MY_PAGE_MY_PROFILE): who the user is, as the page shows it. */
class MyProfileEntity {
    var headPortrait: String? = null
    var nickName: String? = null
    /** 0 man, 1 woman, -1 not given. */
    var sex: Int? = null
    var openVip: Boolean? = null
}
