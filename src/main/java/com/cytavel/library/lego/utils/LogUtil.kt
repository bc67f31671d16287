/*
 * Debug-only logging helpers that join their arguments with spaces and pass the text to tracker
 * callbacks on legoInitializer(). Each does nothing unless isEnabled() returns true.
 */
package com.cytavel.library.lego.utils

import com.cytavel.library.lego.legoInitializer
import java.text.SimpleDateFormat

/**
 * A zero time shows as a placeholder rather than the epoch.
 */
internal fun formatTime(time: Long): String = if (time == 0L) "--" else SimpleDateFormat("HH:mm:ss SSS").format(time)

/**
 * Every item, the last included, is followed by a space, and a null item prints as null.
 */
private fun Array<out Any?>.wrapToString(): StringBuilder {
    val sb = StringBuilder()
    for (item in this) {
        sb.append(item.toString())
        sb.append(" ")
    }
    return sb
}

internal fun logWithTag(tag: String, vararg params: Any?) {
    if (!isDebugEnabled()) return
    legoInitializer()?.trackPageView(tag, (params.wrapToString().toString()))
}

internal fun logWithTagSecondary(tag: String, vararg params: Any?) {
    if (!isDebugEnabled()) return
    legoInitializer()?.trackStart(tag, (params.wrapToString().toString()))
}

internal fun logLego(vararg params: Any?) {
    if (!isDebugEnabled()) return
    legoInitializer()?.trackEvent("LegoLego", (params.wrapToString().toString()))
}

/**
 * A null initializer counts as disabled.
 */
internal fun isDebugEnabled(): Boolean {
    return legoInitializer()?.isEnabled() ?: false
}
