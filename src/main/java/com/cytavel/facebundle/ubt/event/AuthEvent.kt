package com.cytavel.facebundle.ubt.event

/** A face-auth tracking event; AuthUbt turns each kind into its HiUBT event. */
open class AuthEvent

/** Sent as an expose event of the face-auth page. */
data class AuthPageEvent(
    var categoryId: String = "",
    var pageId: String = "",
    var moduleId: String = "",
    var contentId: String = "",
    var exposureTimes: Int = 1
) : AuthEvent()

data class AuthClickEvent(
    var categoryId: String = "",
    var pageId: String = "",
    var buttonName: String = ""
) : AuthEvent()
