package com.cytavel.bifrost.provider

import android.app.Application
import android.net.Uri
import android.webkit.ValueCallback
import com.alipay.mobile.nebula.provider.H5UaProvider
import com.alipay.mobile.nebula.provider.H5ViewProvider
import com.alipay.mobile.nebulacore.web.MPH5OpenFileChooserProvider
import com.blankj.utilcode.util.ActivityUtils
import com.cytavel.bifrost.provider.filechooser.BifrostFileChooseActivity
import com.cytavel.bifrost.services.BiFrostServiceManager
import com.mpaas.mriver.jsapi.request.interceptor.TinyAppRequestPoint

/** The pages' user agent: the WebView's own, then the app's custom text (e.g. "systemCode=12"). */
class BifrostUaProvider(val application: Application) : H5UaProvider {
    override fun getUa(defaultUaStr: String): String {
        val custom = BiFrostServiceManager.customUserAgent
        return if (custom.isNullOrEmpty()) defaultUaStr else "$defaultUaStr $custom"
    }
}

/** Image choosing goes to the app's chooser screen over the top activity; other types stay with the container. */
class BifrostChooseFileProvider : MPH5OpenFileChooserProvider {
    override fun openFileChooser(callback: ValueCallback<Array<Uri>>?, acceptType: String?): Boolean {
        val activity = ActivityUtils.getTopActivity()
        if (callback == null || activity == null || acceptType?.startsWith("image") != true) return false
        BifrostFileChooseActivity.startFileChoose(activity, acceptType, false, callback)
        return true
    }
}

/** The container's custom views: the defaults are kept. */
class BifrostH5ViewProvider : H5ViewProvider

/** Debug builds only: lets every mini-program request through unchanged. */
class BifrostTinyAppRequestPoint : TinyAppRequestPoint {
    override fun interceptRequest(url: String?, headers: MutableMap<String, String>): Boolean = false

    override fun onInitialized() {}

    override fun onFinalized() {}
}
