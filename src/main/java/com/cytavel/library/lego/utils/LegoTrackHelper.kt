/*
 * Sends exceptions and tracking events to the object returned by legoInitializer(), doing nothing
 * when it is null. Each track method catches and drops any exception from the tracker, so tracking
 * never interrupts the caller.
 */
package com.cytavel.library.lego.utils

import com.cytavel.library.lego.legoInitializer

internal object LegoTrackHelper {

    /**
     * With debug enabled, the exception is rethrown to the caller instead of being reported.
     */
    fun trackException(e: Exception) {
        if (isDebugEnabled()) {
            throw e
        } else {
            reportException("", "", e)
        }
    }

    /**
     * Logs, then sends a legoException event under platform_lego with the event name and the
     * message, using an empty string when the message is null.
     */
    fun reportException(event: String, pageKey: String, e: Exception) {
        logLego(event, e.message)
        try {
            trackCategoryEvent("legoException", "platform_lego", hashMapOf("event" to event, "msg" to (e.message ?: "")))
        } catch (e: Exception) {
            logLego("LegoLego", "上传谛听失败", e.message)
        }
    }

    fun trackModuleEvent(categoryId: String, pageId: String, moduleId: String, businessInfo: Map<*, *>? = null) {
        try {
            // Keys and values are turned into strings through templates, so a null becomes the
            // text null.
            legoInitializer()?.trackExpose(categoryId, pageId, moduleId, businessInfo?.entries?.associateTo(HashMap()) { "${it.key}" to "${it.value}" })
        } catch (ignored: Exception) {
        }
    }

    fun trackCategoryEvent(eventID: String, categoryId: String, map: HashMap<String, String>? = null) {
        try {
            legoInitializer()?.trackCustomEvent(eventID, categoryId, map)
        } catch (ignored: Exception) {
        }
    }

    fun trackPlatformEvent(eventId: String, businessInfo: HashMap<String, String>) {
        trackCategoryEvent(eventId, "platform_lego", businessInfo)
    }

    fun trackPoint(pointId: String, categoryId: String, map: HashMap<String, String>? = null) {
        try {
            legoInitializer()?.trackBasePoint(pointId, categoryId, map)
        } catch (ignored: Exception) {
        }
    }
}
