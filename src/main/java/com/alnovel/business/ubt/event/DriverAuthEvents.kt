package com.alnovel.business.ubt.event

/** A driver-auth click: its button on a page of the hitch category. */
data class DriverAuthClickEvent(var buttonName: String = "", var pageId: String = "", var categoryId: String = "hitch")

/** A driver-auth page shown. */
data class DriverDriverAuthPageEvent(var pageId: String = "", var categoryId: String = "hitch")

/** A driver-auth page left. */
data class DriverAuthPageOutEvent(var pageId: String = "", var categoryId: String = "hitch")
