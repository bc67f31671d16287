package com.cytavel.atlas.environment

import com.cytavel.gateway.EnvironmentManger

/** The app's H5 pages: paths under "ebike-h5/" on the platform H5 host of the current environment. */
object AppH5Helper {
    @JvmStatic
    fun getH5PageUrl(path: String): String =
        EnvironmentManger.getInstance().getH5Environment("platform").getH5Url("ebike-h5/" + path.trimStart('/'))

    /** The app's H5 entry page with the given query, e.g. "guid=..." for one configured page. */
    @JvmStatic
    fun buildH5Url(query: String): String = getH5PageUrl("?$query")
}
