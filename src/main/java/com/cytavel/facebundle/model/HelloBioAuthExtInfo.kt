package com.cytavel.facebundle.model

import java.io.Serializable

/** Page art of the in-house face check: the success icon and the helmet entry image. */
class HelloBioAuthExtInfo : Serializable {
    var checkSucceedImg: String? = null
    var adImgUrl: String? = null
}
