package com.cytavel.flutter.router

/** A Flutter page address for FRouter: the key of the handler that opens it and the page's params. */
class URL(val key: String, val params: MutableMap<String, Any> = mutableMapOf())
