/*
 * Holds one request as nullable mutable strings for url, method, header and body, plus a key/value
 * Header pair.
 */
package com.cytavel.h5offline.core.remote.service

data class PreRequestModel(
    var url: String? = null,
    var method: String? = null,
    var header: String? = null,
    var body: String? = null
) {

    data class Header(
        var key: String? = null,
        var value: String? = null
    )

}
