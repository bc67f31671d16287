package com.cytavel.ads.plugincore

import com.cytavel.ads.plugincore.hello.HBHelloReport
import com.cytavel.ads.plugincore.tencent.HBTencentReport
import com.cytavel.ads.reporter.HBReporterManager
import com.cytavel.ads.reporter.IReporter

/** The ad sources the SDK works with, by name; an unknown name is skipped. */
object HBAdPlugin {
    private val plugins = LinkedHashMap<String, IReporter>()

    fun create(vararg names: String) {
        names.forEach { name ->
            when (name) {
                "hello" -> HBHelloReport
                "tencent" -> HBTencentReport
                else -> null
            }?.let {
                plugins[name] = it
                // creatives of this advertiser report impressions and clicks through it
                HBReporterManager.registerReporter(name, it)
            }
        }
    }
}
