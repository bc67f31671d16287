/*
 * Holds a page module's exposure count; contentId copies moduleId's value at construction unless
 * it is passed.
 */
package com.cytavel.ocr.ubt.event

data class HitchExposeEvent(
    var pageId: String = "",
    var moduleId: String = "",
    var contentId: String = moduleId,
    var exposureTimes: Int = 1,
    var categoryId: String = "hitch"
) : HitchEvent()
