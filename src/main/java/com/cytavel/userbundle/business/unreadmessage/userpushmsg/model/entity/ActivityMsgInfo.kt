/*
 * Serializable list item holding one activity message's text, links, time and id, which reports an
 * item type to a multi-item adapter.
 */
package com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class ActivityMsgInfo(
        var title: String = "",
        var subTitle: String = "",
        var content: String = "",
        var redirectUrl: String = "",
        var signIconUrl: String = "",
        var timestamp: Long = 0,
        var signName: String? = "",
        var hasOldMsgTitle: Boolean = false,
        var msgId: String = "",
        var _index: Int = 0
                      ) : MultiItemEntity, Serializable {


    /**
     * Returns 2 when hasOldMsgTitle is true, otherwise 1.
     */
    override val itemType: Int
        get() = if (hasOldMsgTitle) 2 else 1
}
