/*
 * Decides for each H5 page whether a load failure gets a custom error page, and if so, renders
 * bundled HTML into the failing web view. The container asks enableShowErrorPage first and then
 * calls errorPageCallback. The populate path is declined by returning false and null.
 */
package com.cytavel.bifrost.provider

import android.os.Bundle
import android.view.View
import com.alipay.mobile.framework.LauncherApplicationAgent
import com.alipay.mobile.h5container.api.H5Page
import com.alipay.mobile.nebula.appcenter.res.H5ResourceManager
import com.alipay.mobile.nebula.provider.MPH5ErrorPageView
import com.alipay.mobile.nebula.webview.APWebView
import com.cytavel.majia.R

class BifrostMPH5ErrorPageProvider : MPH5ErrorPageView {
    override fun enableShowErrorPage(
        h5Page: H5Page?,
        view: APWebView?,
        errorUrl: String?,
        statusCode: Int,
        errorMsg: String?,
        subErrorMsg: String?,
        extInfo: Bundle?,
        extObj: Any?
    ): Boolean {
        // A missing page, params bundle or key all fall back to "0", so the custom page is shown
        // only when the key holds some other value, such as "1".
        val errorPageType = h5Page?.params?.getString("bifrost_h5_error_page_type") ?: "0"
        return errorPageType != "0"
    }

    override fun errorPageCallback(
        h5Page: H5Page?,
        view: APWebView?,
        errorUrl: String?,
        statusCode: Int,
        errorMsg: String?,
        subErrorMsg: String?,
        extInfo: Bundle?,
        extObj: Any?
    ) {
        // errorUrl serves as both the base URL and the history URL, so relative links in the HTML
        // resolve against the failed address.
        var errorPageTxt = H5ResourceManager.readRawFromResource(R.raw.bifrost_h5_page_error_refresh_only, LauncherApplicationAgent.getInstance().applicationContext.resources)
        view?.loadDataWithBaseURL(errorUrl, errorPageTxt, "text/html", "utf-8", errorUrl);
    }

    override fun usePopulateErrorPage(
        view: View?,
        errorUrl: String?,
        statusCode: Int,
        errorMsg: String?,
        extInfo: Bundle?,
        extra: Int
    ): Boolean {
        return false
    }

    override fun populateErrorPage(
        view: View?,
        errorUrl: String?,
        statusCode: Int,
        errorMsg: String?
    ): String? {
        return null
    }
}
