package com.cytavel.atlas.application.task.asyn

import com.cytavel.bundlelibrary.notification.NotificationHelper
import com.cytavel.startup.task.Task

/** Creates the app's notification channel. */
class NotificationTask : Task() {

    override fun run() {
        NotificationHelper.getChannelId()
    }
}
