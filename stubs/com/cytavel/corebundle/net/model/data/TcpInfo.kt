// Stand-in for the app's core bundle long-connection library (com.cytavel.corebundle.net), not rebuilt.
package com.cytavel.corebundle.net.model.data

/** Where the long connection goes. */
class TcpInfo {
    private var server: String? = null
    private var port: Int = 0

    fun setTcpServer(server: String?) {
        this.server = server
    }

    fun setTcpPort(port: Int) {
        this.port = port
    }

    fun getTcpServer(): String? = server

    fun getTcpPort(): Int = port
}
