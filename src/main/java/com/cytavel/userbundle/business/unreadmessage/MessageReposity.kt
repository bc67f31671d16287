package com.cytavel.userbundle.business.unreadmessage

import android.app.NotificationManager
import android.content.Context
import com.cytavel.bundlelibrary.config.MainBottomTabConfig
import com.cytavel.platform.service.bottomtab.BottomDotStyle
import com.cytavel.platform.service.bottomtab.IBottomTabService
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.config.UserCacheConfig

/**
 * The message centre's unread state: the unread activity messages (their count, or a pushed
 * message still unseen) are the mine tab's badge.
 */
object MessageReposity {

    /** The unread count last shown on the badge (1 for a pushed message without a count). */
    @Volatile
    var unreadCount = 0
        private set

    @JvmStatic
    fun updateUnreadState(context: Context?) {
        context ?: return
        val count = SPHandle.getInstance(context).getInt(UserCacheConfig.UN_READ_ACTIVITY_NUMS, 0)
        val hasPushMsg = SPHandle.getInstance(context, UserCacheConfig.SP_USER_MSG_CENTER)
            .getBoolean(UserCacheConfig.KEY_SP_USER_MSG_CENTER_HAS_USER_PUSH_MSG, false)
        show(if (count > 0) count else if (hasPushMsg) 1 else 0, if (count > 0) BottomDotStyle.NUMBER else BottomDotStyle.DOT)
    }

    /** Read messages leave no notification behind: the app's posted notifications go. */
    @JvmStatic
    fun cancelNotification(context: Context?) {
        (context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
    }

    /** On logout or a new login: nothing is unread any more. */
    @JvmStatic
    fun clear() {
        show(0, BottomDotStyle.DOT)
    }

    private fun show(count: Int, style: BottomDotStyle) {
        unreadCount = count
        HelloRouter.getService(IBottomTabService::class.java)?.updateBottomDot(MainBottomTabConfig.j, count, style)
    }
}
