package com.cytavel.imcallbundle.model

import java.io.Serializable

/** The two sides of a voice call: who calls (from) and who is called (to). 0 avatar = none. */
data class ImCallUserInfo(
    var fromUserId: String? = null,
    var fromNickname: String? = null,
    var fromAvatarRes: Int = 0,
    var toUserId: String? = null,
    var toNickname: String? = null,
    var toAvatarRes: Int = 0
) : Serializable
