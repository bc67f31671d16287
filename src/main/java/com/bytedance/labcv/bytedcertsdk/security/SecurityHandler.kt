/*
 * Wraps one-time setup of the security SDK and scene reporting behind SecurityService. init builds
 * the SDK configuration from SecurityConfig and records appId. It registers a TokenObserver that
 * stores each loaded token in token and passes it on to the caller's callback. report looks up the
 * SDK manager by the stored appId and does nothing until init has succeeded.
 */
package com.bytedance.labcv.bytedcertsdk.security

import android.content.Context
import com.bytedance.labcv.bytedcertsdk.utils.BLog
import com.volcengine.mobsecBiz.metasec.listener.ITokenObserver
import com.volcengine.mobsecBiz.metasec.ml.MSConfig
import com.volcengine.mobsecBiz.metasec.ml.MSManagerUtils

/**
 * SecurityHandler<br>
 *
 * SecurityService 的实现类
 *
 */
class SecurityHandler : SecurityService {

    /**
     * Volatile so report on another thread sees the flag set by init.
     */
    @Volatile
    private var initialized = false

    private var appId = ""

    var token = ""

    override fun init(context: Context, config: SecurityConfig, onTokenLoaded: ((String) -> Unit)?): Int {
        BLog.i("SecurityHandler", "isInit: $initialized")

        // Returns -2 on calls after a successful init. A failed init leaves initialized false so
        // it can be retried, returning -1 on failure and 0 on success.
        if (initialized) {
            return -2
        }

        appId = config.appId

        // Mode 1 selects 290; 0 and any other value select 99999.
        val env = when (config.mode) {
            0 -> 99999
            1 -> 290
            else -> 99999
        }

        val msConfig = MSConfig.Builder(config.appId, config.licence, env)
            .setChannel("default")
            .addDataObserver(TokenObserver(onTokenLoaded))
            .build()
        val result = MSManagerUtils.init(context, msConfig)

        if (result) {
            initialized = true
            return 0
        }

        return -1
    }

    override fun report(scene: String) {
        if (!initialized || appId.isEmpty()) {
            BLog.w("SecurityHandler", "report fail isInit:$initialized appId empty:${appId.isEmpty()}")
            return
        }
        MSManagerUtils.get(appId).report(scene)
    }

    /**
     * Declared inner so each loaded token updates the enclosing handler's token before the
     * callback runs.
     */
    inner class TokenObserver(
        private val callback: ((String) -> Unit)?
    ) : ITokenObserver {
        override fun onTokenLoaded(newToken: String) {
            token = newToken
            callback?.invoke(token)
        }
    }
}
