package com.cytavel.userbundle.business.menu.model.entity

import java.io.Serializable

/** The signed-in user's profile. sex 0 male, 1 female; accountStatus/certStatus are the real-name states. */
class MineInfo : Serializable {
    var nickName: String? = null
    var realName: String? = null
    var headPortrait: String? = null
    var mobilePhone: String? = null
    var createDate: String? = null
    var sex: Int = -1
    var accountStatus: Int = 0
    var certStatus: Int = 0
    var studentCertStatus: Int = 0
    var stuCertFailedReason: String? = null

    companion object {
        /** A signed-out profile: no name, neutral avatar. */
        @JvmStatic
        fun defaultData() = MineInfo()
    }
}
