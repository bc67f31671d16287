/*
 * Page view data; ubt maps categoryId and pageId to PageViewEvent.
 */
package com.cytavel.eco.ubt.event

data class EcoPageEvent(
    var pageId: String = "",
    var categoryId: String = "ecoexpress"
) : EcoEvent()
