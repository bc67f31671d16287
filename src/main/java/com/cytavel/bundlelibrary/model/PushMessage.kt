package com.cytavel.bundlelibrary.model

/** A pushed message: its business code and the text to show. */
open class PushMessage {
    var code: Int = 0
    var title: String? = null
    var content: String? = null
}
