/*
 * Turns push notification events into analytics events. Each public entry maps one notification
 * kind to a fixed event id and passes the payload through report.
 */
package com.cytavel.atlas.business.push

import android.content.Context
import com.cytavel.bundlelibrary.ubt.UbtUtil

/** Reports notifications that arrived or were opened, with their payload. */
object PushDataHelper {

    @JvmStatic
    fun handleNotificationReceived(context: Context, content: String?) = report("platform.push.notification.received", content)

    @JvmStatic
    fun handleGtNotificationReceived(context: Context, content: String?) = report("platform.push.gt.notification.received", content)

    @JvmStatic
    fun handleNotificationOpened(context: Context, content: String?) = report("platform.push.notification.opened", content)

    private fun report(eventId: String, content: String?) {
        // A null payload is sent as an empty string, so the "content" key is always present.
        UbtUtil.addPlatformCustomEvent(eventId, hashMapOf("content" to content.orEmpty()))
    }
}
