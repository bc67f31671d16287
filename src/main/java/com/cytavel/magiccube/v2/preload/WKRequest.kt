package com.cytavel.magiccube.v2.preload

/**
 * A card to prepare ahead: its style url and data.
 */
class WKRequest(val url: String, val data: Map<*, *>?)
