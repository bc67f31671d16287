/*
 * Serializable message model whose fields are all mutable. Its defaults are the falling red packet
 * dialog type, eject type 1, version 0 and an empty user event. Only dialogType and userEvent
 * can't be null.
 */
package com.cytavel.advertbundle.model

import com.cytavel.advertbundle.operationdialog.AdvertDialogTypeEnum
import java.io.Serializable

class MsgContentModel : Serializable {
    companion object {
        const val TYPE_RED_PACKAGE = "0"
        const val TYPE_HITCH_DIALOG = "1"
        const val TYPE_ADS_DIALOG = "2"
    }

    var code: String? = null
    var businessId: String? = null
    var type: String? = null
    var pageId: String? = null
    var extra: Map<String, String>? = null
    var dialogType: AdvertDialogTypeEnum = AdvertDialogTypeEnum.FALL_RED_PACKET_DIALOG
    var ejectType: Int? = 1
    var version: Int? = 0
    var userEvent: String = ""
}
