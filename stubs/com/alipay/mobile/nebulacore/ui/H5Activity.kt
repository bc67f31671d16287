// Stand-in for mPaaS Nebula's container screen (com.alipay.mobile.nebulacore.ui), a host no public registry
// serves: one H5Page (system WebView) filling the screen; back goes back in the page's history first.
package com.alipay.mobile.nebulacore.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alipay.mobile.framework.LauncherApplicationAgent
import com.alipay.mobile.h5container.api.H5Page

class H5Activity : Activity() {
    lateinit var page: H5Page
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        page = H5Page(this, intent.getBundleExtra(EXTRA_PARAMS) ?: Bundle())
        setContentView(page.contentView)
        page.load()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (page.webView.canGoBack()) page.webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        page.webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_PARAMS = "h5_params"
        const val EXTRA_TINY_APP = "tinyApp"

        @JvmStatic
        fun start(from: Context?, params: Bundle) {
            val context = from ?: LauncherApplicationAgent.getInstance().applicationContext
            val intent = Intent(context, H5Activity::class.java).putExtra(EXTRA_PARAMS, params)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
