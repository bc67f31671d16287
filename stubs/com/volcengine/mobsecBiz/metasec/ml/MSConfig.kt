// Stand-in for the Volcengine device-security SDK (com.volcengine.mobsecBiz.metasec), which no registry serves.
package com.volcengine.mobsecBiz.metasec.ml

import com.volcengine.mobsecBiz.metasec.listener.ITokenObserver

class MSConfig private constructor(
    val appId: String,
    val licence: String,
    val env: Int,
    val channel: String,
    val observers: List<ITokenObserver>
) {

    class Builder(private val appId: String, private val licence: String, private val env: Int) {
        private var channel = ""
        private val observers = mutableListOf<ITokenObserver>()

        fun setChannel(channel: String): Builder = apply { this.channel = channel }

        fun addDataObserver(observer: ITokenObserver): Builder = apply { observers.add(observer) }

        fun build(): MSConfig = MSConfig(appId, licence, env, channel, observers.toList())
    }
}
