/*
 * Custom event data; ubt builds CustomUbtEvent from eventId, then categoryId.
 */
package com.cytavel.eco.ubt.event

data class EcoCustomEvent(
    var eventId: String = "",
    var categoryId: String = "ecoexpress"
) : EcoEvent()
