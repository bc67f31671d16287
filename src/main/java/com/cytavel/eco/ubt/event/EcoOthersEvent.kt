/*
 * Point event data; ubt sends it as BasePointUbtEvent keyed by pointId.
 */
package com.cytavel.eco.ubt.event

data class EcoOthersEvent(
    var pointId: String = "",
    var categoryId: String = "ecoexpress"
) : EcoEvent()
