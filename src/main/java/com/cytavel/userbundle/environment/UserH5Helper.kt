package com.cytavel.userbundle.environment

import android.net.Uri
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.gateway.enviroment.BizTypeEnum

/**
 * The user bundle's H5 pages: paths on the platform H5 host, and query parameters added to a url.
 */
object UserH5Helper {

    @JvmStatic
    fun getH5Url(path: String): String =
        EnvironmentManger.getInstance().getH5Environment(BizTypeEnum.PLATFORM.bizType).getH5Url(path)

    /** Adds key/value pairs (given in turn) to the url's query; a null or blank url stays as it is. */
    @JvmStatic
    fun appendUrlParams(url: String?, vararg keyValues: String?): String? {
        if (url.isNullOrBlank()) return url
        val builder = Uri.parse(url).buildUpon()
        var i = 0
        while (i + 1 < keyValues.size) {
            builder.appendQueryParameter(keyValues[i], keyValues[i + 1])
            i += 2
        }
        return builder.build().toString()
    }
}
