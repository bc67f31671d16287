package com.cytavel.facebundle.model

/** A passed face check: the provider's result code and its payload. */
class AuthSuccessData {
    var code: String? = null
    var data: String? = null
}
