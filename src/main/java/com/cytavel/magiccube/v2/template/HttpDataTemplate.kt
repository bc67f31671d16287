package com.cytavel.magiccube.v2.template

import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.v2.click.net.IResponseAdapter
import com.cytavel.magiccube.v2.data.Data
import com.cytavel.magiccube.v2.data.ScopeData
import com.cytavel.magiccube.v2.js.IJsEngine
import com.cytavel.magiccube.v2.template.config.HttpTemplateResult
import com.cytavel.networking.http.core.HiResponse

/**
 * A request's response read through templates: "${code}", "${msg}" and "${data.x}" name its
 * parts.
 */
class HttpDataTemplate(
    jsEngine: IJsEngine?,
    private val response: HiResponse<HashMap<String, Any>>,
    private val http: HttpTemplateResult
) : IResponseAdapter {

    private val template = Template(BaseViewModel()).apply {
        setJsEngine(jsEngine)
        setData(Data(hashMapOf("code" to response.code, "msg" to response.msg, "data" to response.data)))
    }

    /**
     * The config's success judge decides; without one, code 0 is success.
     */
    override fun isSuccess(): Boolean {
        val judge = http.config?.hasSuccessTemplate
        if (judge.isNullOrBlank()) return response.code == 0
        return template.evaluate(judge).asBoolean() == true
    }

    override fun getCode(): Int = response.code

    override fun getMsg(): String? = response.msg

    override fun getData(): HashMap<String, Any>? = response.data

    /**
     * Writes each sync value into the card data at its key (a dotted path); keys of the current
     * m-for item ("item.x" with scope "item") go into the item. A value resolving to nothing is
     * skipped.
     * @return whether any value was written
     */
    fun syncData(wholeData: Data, scopeData: ScopeData?): Boolean {
        val sync = http.config?.syncDataTemplate ?: return false
        var written = false
        sync.forEach { (key, value) ->
            val resolved = if (value is String) template.evaluate(value).value else value
            resolved ?: return@forEach
            val path = key.split(".").filter { it.isNotBlank() }
            val target = if (scopeData != null && path.firstOrNull() == scopeData.scope) scopeData.data else wholeData.data
            val keys = if (target === scopeData?.data) path.drop(1) else path
            if (keys.isNotEmpty() && put(target, keys, resolved)) written = true
        }
        return written
    }

    @Suppress("UNCHECKED_CAST")
    private fun put(root: Any?, keys: List<String>, value: Any): Boolean {
        var node = root as? MutableMap<String, Any?> ?: return false
        keys.dropLast(1).forEach { key ->
            node = node[key] as? MutableMap<String, Any?> ?: HashMap<String, Any?>().also { node[key] = it }
        }
        node[keys.last()] = value
        return true
    }
}
