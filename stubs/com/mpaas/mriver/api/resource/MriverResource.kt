// Stand-in for mPaaS Mriver's package store (com.mpaas.mriver.api.resource.MriverResource), no public
// registry serves it: no packages are downloaded, so it only records the verify switch and deleted apps.
package com.mpaas.mriver.api.resource

object MriverResource {
    var verify = true
        private set
    val deleted = mutableSetOf<String>()

    @JvmStatic
    fun disableVerify() {
        verify = false
    }

    @JvmStatic
    fun deleteApp(appId: String?) {
        appId?.let { deleted.add(it) }
    }
}
