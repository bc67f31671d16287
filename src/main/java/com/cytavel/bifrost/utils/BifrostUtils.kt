package com.cytavel.bifrost.utils

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.alibaba.ariver.app.api.Page
import com.cytavel.bifrost.titlebar.MRTitleView
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent

object BifrostSPUtils {
    @JvmStatic
    fun getSP(context: Context): SharedPreferences = context.getSharedPreferences("bifrost_sp", Context.MODE_PRIVATE)
}

object TinyAppUtils {
    /** Mini programs have 16-digit ids, offline H5 apps 8-digit ones. */
    @JvmStatic
    fun isTinyApp(appId: String?): Boolean = appId != null && appId.length > 8
}

object BifrostTinyAppUtils {
    @JvmStatic
    fun isRelease(): Boolean = EnvironmentManger.getInstance().getEnvName() == "pro"

    /** The url's host is the domain or ends with it (domain given as ".company.example"). */
    @JvmStatic
    fun containTargetUrl(url: String, domain: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        return host.endsWith(domain) || ".$host" == domain
    }

    /** Shows the page's title in its title bar, the "title" start param. */
    @JvmStatic
    fun checkTitleView(page: Page) {
        val activity = page.getPageContext()?.activity ?: return
        val title = page.startParams.getString("title") ?: return
        (activity.window?.decorView?.findViewWithTag<MRTitleView>(MRTitleView::class.java.name))?.setTitle(title)
    }
}

internal fun sendMpaasInitUbt(message: String?, errorMessage: String?) {
    HiUBT.getInstance().track(BasePointUbtEvent("appletsTrigExpose_mpaasInit", "midware").apply {
        putParam("message", message ?: "")
        putParam("errorMessage", errorMessage ?: "")
    })
}

internal fun sendPreloadListUbt(list: String?) {
    HiUBT.getInstance().track(BasePointUbtEvent("appletsTrigExpose_preloadList", "midware").apply {
        putParam("list", list ?: "")
    })
}
