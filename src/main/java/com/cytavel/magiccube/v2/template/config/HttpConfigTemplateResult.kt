/*
 * Mutable holder whose fields default to null, or false for autoRefresh, so a partly filled
 * instance stays usable.
 */
package com.cytavel.magiccube.v2.template.config

data class HttpConfigTemplateResult(
    var hasSuccessTemplate: String? = null,
    var syncDataTemplate: HashMap<String, Any>? = null,

    var aModule: String? = null,
    var autoRefresh: Boolean = false,
    var showLoading: String? = null,
    var sToast: String? = null,
    var fToast: String? = null
)
