package com.cytavel.library.lego.helper.grid.model

/** The spotlight guide one grid item carries: what it names, where a tap leads and the item it belongs to. */
class GridSpotlight {
    var guid: String? = null
    var spotLightName: String? = null
    var gridName: String? = null
    var slotId: String? = null
    var creativeId: String? = null
    var gridGuid: String? = null
    var jumpUrl: String? = null
    /** The explanation picture drawn under the lit item. */
    var imageUrl: String? = null
    var businessType: Int = 0
}
