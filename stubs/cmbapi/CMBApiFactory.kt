/* Stands in for China Merchants Bank's pay SDK (not served by Maven Central): makes and frees the api. */
package cmbapi

import android.app.Activity

object CMBApiFactory {
    private var api: CMBApi? = null

    /** Set by a test only: the code the next request answers. */
    @JvmStatic
    var nextCode: Int? = null

    @JvmStatic
    var lastRequest: CMBRequest? = null

    @JvmStatic
    fun a(activity: Activity, appId: String?): CMBApi = CMBApi(appId).also { api = it }

    /** Frees the api. */
    @JvmStatic
    fun a() {
        api = null
    }
}
