// Stand-in for the Volcengine device-security SDK (com.volcengine.mobsecBiz.metasec), which no registry serves.
package com.volcengine.mobsecBiz.metasec.listener

interface ITokenObserver {
    fun onTokenLoaded(newToken: String)
}
