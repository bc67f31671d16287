/*
 * Copies every recorded startup timestamp, duration and marker into the event, plus a
 * showedSplashAd flag taken from ViewTraceConfig.enabled.
 */
@file:JvmName("ViewTraceConfigKt")

package com.cytavel.atlas.utils

import com.cytavel.hiubt.event.BasePointUbtEvent

/**
 * 将启动耗时埋点数据写入事件
 */
fun BasePointUbtEvent.reportViewTrace() {
    ViewTraceConfig.timestamps.forEach {
        addProperty(it.key, it.value)
    }
    addProperty("showedSplashAd", if (ViewTraceConfig.enabled) "1" else "0")
}
