// Stand-in for mPaaS Nebula's provider interfaces (com.alipay.mobile.nebula.provider), no public registry
// serves them: the hooks the app plugs into the stand-in H5 container.
package com.alipay.mobile.nebula.provider

import android.os.Bundle
import android.view.View
import com.alipay.mobile.h5container.api.H5Page
import com.alipay.mobile.nebula.webview.APWebView

/** Apps preset with the client. */
interface H5AppCenterPresetProvider {
    fun getPresetAppIds(): Set<String>
}

/** Makes the user agent of every container page from the WebView's own. */
interface H5UaProvider {
    fun getUa(defaultUaStr: String): String
}

/** The container's custom views (title bar, loading view). */
interface H5ViewProvider

interface MPH5ErrorPageView {
    fun enableShowErrorPage(h5Page: H5Page?, view: APWebView?, errorUrl: String?, statusCode: Int, errorMsg: String?,
                            subErrorMsg: String?, extInfo: Bundle?, extObj: Any?): Boolean

    fun errorPageCallback(h5Page: H5Page?, view: APWebView?, errorUrl: String?, statusCode: Int, errorMsg: String?,
                          subErrorMsg: String?, extInfo: Bundle?, extObj: Any?)

    fun usePopulateErrorPage(view: View?, errorUrl: String?, statusCode: Int, errorMsg: String?, extInfo: Bundle?, extra: Int): Boolean

    fun populateErrorPage(view: View?, errorUrl: String?, statusCode: Int, errorMsg: String?): String?
}

/** The offline app store: no packages are downloaded here, so an app is known only once installed in it. */
interface H5AppProvider {
    fun getVersion(appId: String?): String?
    fun isH5TinyApp(appId: String?): Boolean
    fun isAvailable(appId: String?, version: String?): Boolean
    fun isInstalled(appId: String?, version: String?): Boolean
    fun isAutoInstall(appId: String?, version: String?): Boolean
}

/** The default app store: apps installed by id with their version. */
class H5AppCenter : H5AppProvider {
    private val installed = mutableMapOf<String, String>()

    @Synchronized
    fun install(appId: String, version: String) {
        installed[appId] = version
    }

    @Synchronized
    override fun getVersion(appId: String?): String? = installed[appId]
    override fun isH5TinyApp(appId: String?): Boolean = false
    override fun isAvailable(appId: String?, version: String?): Boolean = version != null && getVersion(appId) == version
    override fun isInstalled(appId: String?, version: String?): Boolean = isAvailable(appId, version)
    override fun isAutoInstall(appId: String?, version: String?): Boolean = false
}
