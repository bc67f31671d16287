package com.cytavel.userbundle.business.versionupdate.model.entity

/** The newest app version: its name, download url, what changed, whether it is forced and the lowest Android it runs on. */
class VersionCheckResult {
    var version: String? = null
    var url: String? = null
    var content: String? = null
    var forceUpdate: Boolean = false
    var androidMinSdkVersion: Int = 0
}
