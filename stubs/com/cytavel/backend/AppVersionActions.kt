/*
 * The platform's app-version check (userbundle's VersionUpdateActivity, run when the tab page is ready) on the
 * backend stand-in (GatewayStandIn). State key: "latestVersion" (the newest published version: a map of version,
 * url, content, forceUpdate, androidMinSdkVersion); with none published the asking version is the newest.
 */
package com.cytavel.backend

object AppVersionActions {

    init {
        GatewayStandIn.register("platform.app.checkVersion") { request, state ->
            state["latestVersion"] ?: mapOf("version" to request["appVersion"])
        }
    }

    fun load() = Unit
}
