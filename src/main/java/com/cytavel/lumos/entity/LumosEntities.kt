package com.cytavel.lumos.entity

import java.lang.reflect.Type

/** A call waiting for the Flutter side to be ready. */
class LumosCall(val action: String, val params: Map<String, Any?>?, val type: Type)

/** Flutter's answer to an action: success with data, or an error code and message. */
class LumosResult<D> {
    var success: Boolean = false
    var data: D? = null
    var errorCode: String? = null
    var errorMsg: String? = null
}
