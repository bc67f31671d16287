/*
 * Holds a clicked button's name and its page, with the category defaulting to hitch.
 */
package com.cytavel.ocr.ubt.event

data class HitchClickEvent(
    var buttonName: String = "",
    var pageId: String = "",
    var categoryId: String = "hitch"
) : HitchEvent() {

}
