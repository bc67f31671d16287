package com.cytavel.userbundle.environment

/** Query parameters for the user H5 pages. */
object UserH5EnvHelper {
    /** [url] with [params] added in order after it (a hash route reads them too); values go as they are. */
    @JvmStatic
    fun addParams(url: String, params: Map<String, String>): String {
        if (params.isEmpty()) return url
        val query = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        return url + (if (url.contains('?')) "&" else "?") + query
    }

    /** The page [path] of the H5 [project] on [host]. */
    @JvmStatic
    fun getUrlWithEnv(host: String, project: String, path: String): String = "${host.trimEnd('/')}/$project/$path"
}
