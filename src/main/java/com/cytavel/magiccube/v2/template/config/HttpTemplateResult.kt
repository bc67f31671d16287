package com.cytavel.magiccube.v2.template.config

import com.cytavel.magiccube.model.contractmodel.HttpConfigModel
import com.cytavel.magiccube.model.contractmodel.HttpModel
import com.cytavel.magiccube.v2.template.Template

/**
 * A clicked node's request with its templates resolved.
 */
class HttpTemplateResult(
    val module: String?,
    val action: String?,
    val loadingMsg: String?,
    val params: HashMap<String, Any>?,
    val config: HttpConfigTemplateResult?
) {
    /**
     * True when the response has values to write back into the card's data.
     */
    val isSyncData: Boolean
        get() = !config?.syncDataTemplate.isNullOrEmpty()

    companion object {
        /**
         * Text params are resolved through the template; params whose value resolves to nothing
         * are left out.
         */
        fun from(template: Template, http: HttpModel): HttpTemplateResult {
            val params = (http.params as? Map<*, *>)?.let { map ->
                HashMap<String, Any>().apply {
                    map.forEach { (k, v) ->
                        val value = if (v is String) template.evaluate(v).value else v
                        if (k != null && value != null) put(k.toString(), value)
                    }
                }
            }
            return HttpTemplateResult(
                template.evaluate(http.module).asString(),
                template.evaluate(http.action).asString(),
                template.evaluate(http.loadingMsg).asString(),
                params,
                http.config?.let { HttpConfigModel.fromTemplate(template, it) }
            )
        }
    }
}
