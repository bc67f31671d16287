package com.cytavel.facebundle.model

import java.io.Serializable

/** Page art of the in-house face check: the success icon, the helmet entry image and the helmet-check-failed picture. */
class HelloBioAuthExtInfo : Serializable {
    var checkSucceedImg: String? = null
    var adImgUrl: String? = null
    var helmetVerifyFailedImg: String? = null
}
