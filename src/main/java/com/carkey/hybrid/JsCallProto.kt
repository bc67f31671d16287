package com.carkey.hybrid

/** One call from the H5 page: service and method named, the JSON argument (model) and the callback to answer. */
class JsCallProto {
    var service: String? = null
    var method: String? = null
    var model: String? = null
    var callbackId: String? = null
}
