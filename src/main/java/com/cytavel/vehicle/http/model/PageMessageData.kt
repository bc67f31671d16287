package com.cytavel.vehicle.http.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import org.codehaus.jackson.annotate.JsonProperty
import java.io.Serializable

/**
 * One touch message for a page: blockStyle 0 blocks the page (a fragment), 1 is a dialog;
 * templateStyle picks the layout ("001", "101", "201", others); permission 1-3 names the
 * permission the message asks for (0: none).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PageMessageData : Serializable {
    var msgId: String = ""
    var msgBizCode: String = ""
    var templateStyle: String = ""
    var blockStyle: Int = 1
    var permission: Int = 0
    var priorityLevel: Int = 0
    var msgIconType: String? = null
    // val, so callers can null-check a chain once; Jackson fills the field.
    @field:JsonProperty
    val contentData: ContentData = ContentData()
}

@JsonIgnoreProperties(ignoreUnknown = true)
class ContentData : Serializable {
    var mainTitle: String = ""
    var content: String = ""
    var buttonMenus: List<ButtonMenu> = emptyList()
    @field:JsonProperty
    val msgExtendX: MsgExtend? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class ButtonMenu : Serializable {
    var showData: String = ""
    var url: String = ""
}

@JsonIgnoreProperties(ignoreUnknown = true)
class MsgExtend : Serializable {
    var backGround: String = ""
}
