package com.alnovel.business.hybrid.model

/** jumpToDriverHome's model: which business the home page opens on. */
class HomeRouterParams(var businessType: String? = null)
