/*
 * Click data; ubt maps buttonName, pageId and categoryId to ClickButtonEvent.
 */
package com.cytavel.eco.ubt.event

data class EcoClickEvent(
    var buttonName: String = "",
    var pageId: String = "",
    var categoryId: String = "ecoexpress"
) : EcoEvent()
