package com.cytavel.userbundle.remote.service.message

import android.content.Context
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.user.service.services.message.IMessageChangeObserver
import com.cytavel.user.service.services.message.IUserMessageService
import com.cytavel.userbundle.config.UserCacheConfig

/**
 * Unread-message counts for the pages that show a badge. Observers are kept for the process (a new
 * service is made per lookup); a query on resume tells them the stored unread counts.
 */
class MessageServiceImpl : IUserMessageService {

    override fun registerObserver(observer: IMessageChangeObserver) {
        synchronized(observers) { if (!observers.contains(observer)) observers.add(observer) }
    }

    override fun unRegisterObserver(observer: IMessageChangeObserver) {
        synchronized(observers) { observers.remove(observer) }
    }

    override fun triggerQueryMessageByResume(context: Context) {
        val sp = SPHandle.getInstance(context)
        val messages = sp.getInt(UserCacheConfig.UN_READ_NUMS, 0)
        val activities = sp.getInt(UserCacheConfig.UN_READ_ACTIVITY_NUMS, 0)
        synchronized(observers) { observers.toList() }.forEach { it.onMessageCountChange(messages, activities > 0) }
    }

    override fun queryUserPushMsg(activity: android.app.Activity, callback: java.util.function.Consumer<Int>) =
        callback.accept(if (SPHandle.getInstance(activity).getInt(UserCacheConfig.UN_READ_ACTIVITY_NUMS, 0) > 0) 1 else 0)

    companion object {
        private val observers = ArrayList<IMessageChangeObserver>()
    }
}
