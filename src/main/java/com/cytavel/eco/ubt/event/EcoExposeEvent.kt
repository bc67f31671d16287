/*
 * Exposure data; contentId defaults to moduleId, and exposureTimes defaults to 1.
 */
package com.cytavel.eco.ubt.event

data class EcoExposeEvent(
    var pageId: String = "",
    var moduleId: String = "",
    var contentId: String = moduleId,
    var exposureTimes: Int = 1,
    var categoryId: String = "ecoexpress"
) : EcoEvent()
