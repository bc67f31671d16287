package com.alnovel.business.hybrid.model

/** openHitchWebview's model: the page to open. */
class OpenUrlParam(var url: String? = null)
