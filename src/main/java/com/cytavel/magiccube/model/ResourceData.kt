package com.cytavel.magiccube.model

/**
 * One entry of a card's data: its value, and whether it belongs to the current scope (an m-for
 * item) rather than to the whole card.
 */
class ResourceData(val value: Any?, val isScope: Boolean = false)
