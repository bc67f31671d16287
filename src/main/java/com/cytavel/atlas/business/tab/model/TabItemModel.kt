/*
 * Mutable holder for one tab's name, business type, action type and content page URL.
 */
package com.cytavel.atlas.business.tab.model

class TabItemModel {

    var actionType: String? = "0"
    // 业务类型
    var businessType: String? = null
    // tab内容页url
    var contentUrl: String? = null
    var singleTabName: String? = null
    var tabName: String? = null
}
