/*
 * Adds every shared ViewTraceConfig timestamp entry to an event as a parameter.
 */
@file:JvmName("ViewCompleteTraceKt")

package com.cytavel.atlas.business.tab.utils

import com.cytavel.atlas.utils.ViewTraceConfig
import com.cytavel.hiubt.event.BasePointUbtEvent

fun BasePointUbtEvent.addTraceConfig() {
    ViewTraceConfig.timestamps.forEach { (t, u) ->
        putParam(t, u)
    }
}
