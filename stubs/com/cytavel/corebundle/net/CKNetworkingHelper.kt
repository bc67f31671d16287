// Stand-in for the app's core bundle long-connection library (com.cytavel.corebundle.net), not rebuilt:
// no long connection is opened here; the last connection asked for is kept so it can be looked at.
package com.cytavel.corebundle.net

import android.content.Context
import com.cytavel.corebundle.net.model.data.NetData
import com.cytavel.corebundle.net.model.data.TcpInfo

object CKNetworkingHelper {
    @Volatile
    var lastConnection: Pair<NetData, TcpInfo>? = null
        private set

    @JvmStatic
    fun connect(context: Context, force: Boolean, netData: NetData, tcpInfo: TcpInfo) {
        lastConnection = netData to tcpInfo
    }
}
