package com.cytavel.platform.scan.internal.fetchresult.model

/** available: the server knows the code, and realValue is the page to open for it. */
class ServerResult {
    var available: Boolean = false
    var realValue: String? = null
}
