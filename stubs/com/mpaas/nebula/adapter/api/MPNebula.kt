// Stand-in for mPaaS Nebula's H5 container API (com.mpaas.nebula.adapter.api), a host no public registry
// serves: pages open in the stand-in container activity (a system WebView), offline apps by their "url" param;
// the web core (UC) is the system WebView, ready at once.
package com.mpaas.nebula.adapter.api

import android.os.Bundle
import com.alipay.mobile.h5container.api.H5Flag
import com.alipay.mobile.nebula.provider.H5ViewProvider
import com.alipay.mobile.nebulacore.ui.H5Activity

object MPNebula {
    var viewProvider: H5ViewProvider? = null
        private set

    @JvmStatic
    fun startUrl(url: String?, params: Bundle?) {
        val options = Bundle(params ?: Bundle())
        options.putString("url", url)
        H5Activity.start(null, options)
    }

    @JvmStatic
    fun startApp(appId: String?, params: Bundle?) {
        val options = Bundle(params ?: Bundle())
        options.putString("appId", appId)
        H5Activity.start(null, options)
    }

    @JvmStatic
    fun setCustomViewProvider(provider: H5ViewProvider) {
        viewProvider = provider
    }
}

class MPTinyHelper private constructor() {
    var tinyAppVHost: String? = null
        private set

    fun setTinyAppVHost(host: String) {
        tinyAppVHost = host
    }

    companion object {
        private val instance = MPTinyHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}

object MPUcCore {
    @JvmStatic
    fun initUc(callback: (Boolean) -> Unit) {
        H5Flag.ucReady = true
        callback(true)
    }
}
