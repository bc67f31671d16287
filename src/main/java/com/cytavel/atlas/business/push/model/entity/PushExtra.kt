package com.cytavel.atlas.business.push.model.entity

/** The extra of a notification: the page a tap opens. */
class PushExtra {
    var url: String? = null
}
