package com.cytavel.bundlelibrary.share.base.model.entity

import com.talrelia.ckshare.ShareInfo
import java.io.Serializable

/** What an H5 page asks to share: the link with its title, text and image, and the share types to offer. */
open class SharePro : Serializable {
    var title: String? = null
    var desc: String? = null
    var imageUrl: String? = null
    var shareUrl: String? = null
    var shareParty: List<Int>? = null

    fun convertToShareInfo(): ShareInfo = ShareInfo().also {
        it.title = title
        it.desc = desc
        it.imageUrl = imageUrl
        it.shareUrl = shareUrl
    }
}
