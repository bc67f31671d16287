package com.cytavel.atlas.utils

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** Whether the user lets this app post notifications. */
object NotificationUtils {
    @JvmStatic
    fun isNotificationEnabled(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()
}
