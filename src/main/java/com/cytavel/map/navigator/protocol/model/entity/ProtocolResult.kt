package com.cytavel.map.navigator.protocol.model.entity

/** The navigation disclaimer of a business: whether the user has agreed already, and the text to agree to. */
class ProtocolResult {
    var agreed: Boolean = false
    var guid: String = ""
    var title: String? = null
    var content: String = ""
}
