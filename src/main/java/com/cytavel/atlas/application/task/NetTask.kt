package com.cytavel.atlas.application.task

import com.cytavel.atlas.net.HelloTokenInterceptor
import com.cytavel.atlas.utils.RequestInterceptor
import com.cytavel.gateway.FetchManager
import com.cytavel.logger.interceptor.LoggerNetInterceptor
import com.cytavel.startup.task.Task

/**
 * Starts the gateway client: the app context for its settings and request headers, and the Retrofit clients per
 * business, whose base URLs come from the gateway settings, with the risk-control data and the hello token put on
 * every call, and failed calls logged for the page shown. Tasks that call the backend depend on it.
 */
class NetTask(val isRelease: Boolean, val envTag: String) : Task() {

    override fun needWait(): Boolean = true

    override fun run() {
        FetchManager.getInstance().init(mContext, RequestInterceptor(mContext), HelloTokenInterceptor(), LoggerNetInterceptor(mContext))
    }
}
