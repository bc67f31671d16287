package com.cytavel.ads.base.http.request

import android.app.Application
import com.cytavel.ads.base.http.request.info.AppInfo
import com.cytavel.ads.utils.AppUtils

/** Keeps the app facts every ad request carries. */
object ApiModelFieldAutoWire {
    var appInfo: AppInfo? = null

    fun init(application: Application) {
        appInfo = AppUtils.getAppInfo(application)
    }
}
