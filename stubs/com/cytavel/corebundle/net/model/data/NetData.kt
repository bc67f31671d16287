// Stand-in for the app's core bundle long-connection library (com.cytavel.corebundle.net), not rebuilt.
package com.cytavel.corebundle.net.model.data

/** Who the long connection signs in as. */
class NetData {
    var guid: String? = null
        private set
    var clientId: String? = null
        private set
    var token: String? = null
        private set
    var key: String? = null
        private set

    fun setGuid(guid: String?) = apply { this.guid = guid }
    fun setClientId(clientId: String?) = apply { this.clientId = clientId }
    fun setToken(token: String?) = apply { this.token = token }
    fun setKey(key: String?) = apply { this.key = key }
}
