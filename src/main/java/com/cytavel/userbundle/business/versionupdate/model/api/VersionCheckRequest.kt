package com.cytavel.userbundle.business.versionupdate.model.api

/** Asks the platform for the newest app version for this app, channel and system (gateway action platform.app.checkVersion). */
class VersionCheckRequest {
    val action = "platform.app.checkVersion"
    var appVersion: String? = null
        private set
    var sourceId: String? = null
        private set
    var systemCode: String? = null
        private set

    fun setAppVersion(version: String?) = apply { appVersion = version }

    fun setSourceId(id: String?) = apply { sourceId = id }

    fun setSystemCode(code: String?) = apply { systemCode = code }
}
