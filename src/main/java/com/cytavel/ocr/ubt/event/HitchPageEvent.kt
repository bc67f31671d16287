/*
 * Holds a page identifier and a category that defaults to hitch.
 */
package com.cytavel.ocr.ubt.event

data class HitchPageEvent(
    var pageId: String = "",
    var categoryId: String = "hitch"
) : HitchEvent()
