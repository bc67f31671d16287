package com.cytavel.advertbundle.operationdialog.dialogfactory.ordershare.model.entity

import java.io.Serializable

/** An order's share-a-red-packet page: what is shared, how (shareEntry 1: confirm first, 2: channels at once) and the dialog's title. */
class PageContentBean : Serializable {
    var shareTitle: String? = null
    var shareDesc: String? = null
    var shareThumb: String? = null
    var shareUrl: String? = null
    var shareConfig: ShareConfig? = null
    var popSwitch: Boolean? = null
    var shareEntry: Int? = null
    var dialog2TitleTextPre: String? = null
    var dialog2TitleTextMiddle: String? = null
    var dialog2TitleTextEnd: String? = null

    /** The WeChat mini program the share opens, and its picture. */
    class ShareConfig : Serializable {
        var shareMiniGramOriginId: String? = null
        var miniPath: String? = null
        var wxMiniImg: String? = null
    }
}
