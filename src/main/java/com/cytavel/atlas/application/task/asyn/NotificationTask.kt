package com.cytavel.atlas.application.task.asyn

import com.cytavel.atlas.business.push.PushInit
import com.cytavel.bundlelibrary.notification.NotificationHelper
import com.cytavel.startup.task.Task

/** Creates the app's notification channel and starts the push SDK with this device's tags and alias. */
class NotificationTask : Task() {

    override fun run() {
        NotificationHelper.getChannelId()
        PushInit.getInstance().init(mContext)
        PushInit.getInstance().syncTags(mContext)
        PushInit.getInstance().syncAlias()
    }
}
