package com.cytavel.magiccube.v2.click.net

import com.cytavel.magiccube.v2.template.config.HttpTemplateResult

interface IRequestAdapter {
    fun getAction(): String
    fun getModule(): String
    fun getRequestParams(): HashMap<String, Any>?
}

/**
 * A request as the gateway takes it: the module picks the client ("url"), the action is the
 * method.
 */
class DefaultRequestAdapter(private val http: HttpTemplateResult) : IRequestAdapter {
    val url: String get() = http.module ?: ""
    val method: String get() = http.action ?: ""
    val params: HashMap<String, Any>? get() = http.params

    override fun getAction(): String = method
    override fun getModule(): String = url
    override fun getRequestParams(): HashMap<String, Any>? = params
}

interface IResponseAdapter {
    /** the request's success judge */
    fun isSuccess(): Boolean
    fun getCode(): Int
    fun getMsg(): String?
    fun getData(): HashMap<String, Any>?
}
