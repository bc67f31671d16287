package com.cytavel.platform.scan.kernal.bean

/** A scanned platform code: the query key that named its business (type), its value (code) and the router url for it. */
data class ScanBean(val type: String, val code: String?) {
    var route: String = ""

    fun withRoute(route: String): ScanBean = apply { this.route = route }

    override fun toString(): String = "ScanBean(type=$type, code=$code, route=$route)"
}
