/*
 * Carries the same two fields as HitchPageEvent, but as a separate HitchEvent type.
 */
package com.cytavel.ocr.ubt.event

data class HitchPageOutEvent(
    var pageId: String = "",
    var categoryId: String = "hitch"
) : HitchEvent()
