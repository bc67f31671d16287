package com.cytavel.magiccube.v2

/**
 * What a card load reports itself as.
 */
class ReqInfo(val styleUrl: String, val scene: String, val subScene: String)
