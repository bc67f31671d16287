/*
 * Event data for leaving a page: a page id plus a category defaulting to "ecoexpress".
 */
package com.cytavel.eco.ubt.event

data class EcoPageOutEvent(var pageId: String = "", var categoryId: String = "ecoexpress"):EcoEvent()
