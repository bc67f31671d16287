/*
 * Presents the user's activity messages: it first shows the list cached in shared preferences
 * under the current user id, then fetches the first page from the server and loads further pages
 * with a last-message-id cursor. Server results pass through applyActivityMsgData into
 * renderMessages, which marks the boundary between unread and read messages before the view shows
 * the list. An empty or missing server list falls back to the cached list instead. Deleting calls
 * the server first and only on success trims the cache and the view row. The read timestamp, the
 * title flag and the cursors are shared across calls, and each refresh resets what later load-more
 * pages build on.
 */
package com.cytavel.userbundle.business.unreadmessage.userpushmsg

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.networking.http.core.awaitResult
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.userbundle.business.unreadmessage.MessageReposity
import com.cytavel.userbundle.business.unreadmessage.message.MessageTracker
import com.cytavel.userbundle.business.unreadmessage.message.observer.MessageHistoryLoadingObserversHolder
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.api.ActivityMsgRequest
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.api.DeleteActivityMsgClickRequest
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.entity.ActivityMsgData
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.entity.ActivityMsgInfo
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.entity.UserPushMsgInfo
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.service.ActivityMsgService
import com.cytavel.userbundle.net.UserNetClient

import kotlinx.coroutines.launch

class UserPushMsgPresenterImpl(context: Context, val view: UserPushMsgPresenter.View) : AbstractPresenter(context, view), UserPushMsgPresenter {

    /**
     * Messages whose timestamp is at or before this value count as already read; it is replaced by
     * each refreshed response with data and kept during load-more.
     */
    private var lastReadTimestamp: Long = 0
    /**
     * Shared by both marking methods and reset for each refreshed list, so the old-message title
     * appears at most once per list.
     */
    private var hasShownPushOldMsgTitle = false
    /**
     * Last list read from or written back to the cache; renderCachedData falls back to it when the
     * server returns no messages.
     */
    private var activityMsgData: ActivityMsgData? = null
    /**
     * Re-read from DBAccessor on every cache access, so the cache key follows the current user.
     */
    private var userId: String = ""
    private var firstMsgId: String = ""
    /**
     * Cursor sent as lastMsgId on load-more; a refresh sends an empty string to get the first
     * page.
     */
    private var lastMsgId: String = ""
    /**
     * Stays true until a server load succeeds, so loadMessageBundle ignores new-message hints
     * before then.
     */
    private var firstLoad = true
    companion object {
        // 是否有新消息
        const val HAS_NEW_MSG_KEY = "key_user_push_msg_has_new_msg"
    }

    /**
     * The cache is rendered before the server request is launched, so the stored list is shown
     * while the first page loads.
     */
    init {
        restoreFromCache()
        loadDataForServer(false)
    }

    private fun loadDataForServer(isLoadMore: Boolean) {
        coroutine.launch {
            val userPushService = UserNetClient.getService(ActivityMsgService::class.java)
            val request = ActivityMsgRequest()
            request.lastMsgId = if (isLoadMore) lastMsgId else ""
            val result = userPushService.getActivityMsgList(request).awaitResult()
            if (result.isSuccess) {
                // Only the failure branch hides the loading indicator here.
                firstLoad = false
                val expectData = result.expectData
                applyActivityMsgData(expectData, isLoadMore)
            } else {
                view.hideLoading()
                view.showError(result.message)
            }
        }
    }

    private fun applyActivityMsgData(expectData: ActivityMsgData?, isLoadMore: Boolean) {
        // Load-more pages keep the timestamp from the refresh, so the unread boundary stays the
        // same across pages.
        if (!isLoadMore && expectData != null) {
            lastReadTimestamp = expectData.lastReadTimestamp
        }
        // Null data, a null list and an empty list all fall back to renderCachedData.
        val msg = expectData?.msg
        if (msg != null) {
            if (msg.isNotEmpty()) {
                renderMessages(msg, isLoadMore)
            } else {
                renderCachedData(isLoadMore)
            }
        } else {
            renderCachedData(isLoadMore)
        }
        // Puts false after every apply; the cache path in restoreFromCache follows this with true.
        MessageHistoryLoadingObserversHolder.put(false)
    }

    /**
     * 刷新消息中心缓存数据
     */
    private fun removeCachedMsg(deletedPushMsg: String?) {
        userId = DBAccessor.getInstance().getUserAccessor().getUserId()
        // An absent key means nothing was cached for this user, so there is nothing to trim.
        val isConsumed = SPHandle.getInstance(context).contains("sp_push_cache$userId")
        if (!isConsumed) {
            //缓存中没有消息，无需删除
            return
        }

        val activityMsgData = SPHandle.getInstance(context).getObject("sp_push_cache$userId", ActivityMsgData::class.java)
        if (activityMsgData != null) {
            val msg = activityMsgData.msg?.toMutableList()
            if (!msg.isNullOrEmpty()) {
                //移除指定消息
                val removeMsg = activityMsgData.msg!!.find { it.msgId == deletedPushMsg }
                if (removeMsg != null) {
                    msg.remove(removeMsg)
                    activityMsgData.msg = msg
                    // Keeps the in-memory copy in step, so a later empty server reply renders the
                    // trimmed list.
                    this.activityMsgData = activityMsgData
                }
            }

            //更新缓存
            SPHandle.getInstance(context).putString("sp_push_cache$userId", JsonUtils.toJson(activityMsgData))
        }
    }

    private fun renderMessages(msgList: List<ActivityMsgInfo>, isLoadMore: Boolean) {
        markOldMsgTitle(msgList, isLoadMore)
        view.showMessages(msgList.toMutableList(), isLoadMore)
        if (!isLoadMore) {
            // Both callers pass a non-empty list, so first() and last() do not throw.
            firstMsgId = EmptyUtils.checkString(msgList.first().msgId)
        }
        // Load-more and refresh both set the cursor to the last item of the page, so paging
        // after a refresh continues from the refreshed first page.
        lastMsgId = EmptyUtils.checkString(msgList.last().msgId)
    }

    /**
     * 标记推送消息的 已读/未读 标题
     * 只标记第一条不晚于lastReadTimestamp的消息
     */
    private fun markOldPushTitle(messages: List<UserPushMsgInfo>, isLoadMore: Boolean) {
        if (messages.isNotEmpty()) {
            if (!hasShownPushOldMsgTitle) {
                for (message in messages) {
                    if (lastReadTimestamp >= message.msgSendTime) {
                        message.hasOldMsgTitle = true
                        // 确保只插入一次
                        hasShownPushOldMsgTitle = true
                        break
                    }
                }
            }

            if (!isLoadMore) {
                messages[0].hasOldMsgTitle = false
            }
        }
    }

    /**
     * 从cache中获取数据展示
     */
    private fun restoreFromCache() {
        userId = DBAccessor.getInstance().getUserAccessor().getUserId()
        val isConsumed = SPHandle.getInstance(context).contains("sp_push_cache$userId")
        if (!isConsumed) {
            // A missing key and an unreadable cached object both show the empty state; the server
            // request from init still follows.
            view.onDataEmpty()
            return
        }
        activityMsgData = SPHandle.getInstance(context).getObject("sp_push_cache$userId", ActivityMsgData::class.java)
        if (activityMsgData != null) {
            // Passed as a refresh, so the cached lastReadTimestamp becomes the current boundary.
            applyActivityMsgData(activityMsgData, false)

            MessageHistoryLoadingObserversHolder.put(true)
        } else {
            view.onDataEmpty()
        }
    }

    private fun renderCachedData(isLoadMore: Boolean) {
        var messages: List<ActivityMsgInfo>? = null
        if (!isLoadMore) {
            messages = activityMsgData?.msg
            if (messages?.isNotEmpty() == true) {
                // Title flags saved from an earlier render are cleared first, because
                // markOldMsgTitle only sets one flag and would otherwise leave older ones in
                // place.
                messages.forEach { message ->
                    if (message.hasOldMsgTitle) {
                        message.hasOldMsgTitle = false
                    }
                }

                renderMessages(messages, isLoadMore)

                val activityMsgData = ActivityMsgData()
                activityMsgData.lastReadTimestamp = lastReadTimestamp
                activityMsgData.msg = messages
                // Re-caches the list with the current timestamp, which may have just come from the
                // server even though the messages did not.
                SPHandle.getInstance(context).putString("sp_push_cache$userId", JsonUtils.toJson(activityMsgData))
            } else {
                view.showMessages(ArrayList(), isLoadMore)
            }
        } else {
            // A load-more with no messages ends paging without changing the shown list.
            view.stopLoadMore()
        }
    }

    /**
     * 标记消息中心消息的 已读/未读 标题
     */
    private fun markOldMsgTitle(activityMessages: List<ActivityMsgInfo>, isLoadMore: Boolean) {
        if (activityMessages.isNotEmpty()) {
            if (!isLoadMore) {
                hasShownPushOldMsgTitle = false
            }
            val titleShownBefore = hasShownPushOldMsgTitle
            if (!hasShownPushOldMsgTitle) {
                for (message in activityMessages) {
                    if (lastReadTimestamp >= message.timestamp) {
                        message.hasOldMsgTitle = true
                        // 确保只插入一次
                        hasShownPushOldMsgTitle = true
                        break
                    }
                }
            }

            // Example with lastReadTimestamp 100: a refresh with timestamps 200, 150, 90 flags the
            // item at 90; a refresh with 90, 80 flags the first item and then clears it, so no
            // title appears when every message is old. On load-more, if no earlier page placed the
            // title, a page starting at 90 keeps its first flag because the boundary lies between
            // pages; if one did, this page's first item is cleared.
            if (!isLoadMore || titleShownBefore) {
                activityMessages[0].hasOldMsgTitle = false
            }
        }
    }

    override fun loadMore() {
        loadDataForServer(true)
    }

    override fun onRefresh() {
        // The load runs in a coroutine, so the counters below are reset without waiting for its
        // result.
        loadDataForServer(false)
        SPHandle.getInstance(context).putInt("unReadActivityNums", 0) // 清0
        SPHandle.getInstance(context, "sp_user_msg_center").putBoolean("key_sp_user_msg_center_has_user_push_msg", false)
        MessageReposity.cancelNotification(getContext())
    }

    override fun loadMessageBundle(displayData: Bundle) {
        //第一次进来时会有数据直接走 restoreFromCache 就不必在走此逻辑
        if (displayData.getBoolean(HAS_NEW_MSG_KEY) && !firstLoad) {
            lastReadTimestamp = 0
            loadDataForServer(false)
        }
    }

    override fun onItemClick(activityMessages: List<ActivityMsgInfo>?, pos: Int) {
        if (activityMessages.isNullOrEmpty()) return
        val msg = activityMessages[pos] ?: return

        // Only messages with a redirect URL open a web page; the click is tracked either way.
        if (!TextUtils.isEmpty(msg.redirectUrl)) {
            WebStarter.getInstance(context)
                .setTitle(msg.title)
                .setUrl(msg.redirectUrl)
                .start()
        }
        MessageTracker.trackClick(msg)
        val event = ClickButtonEvent("platform", "APP_消息中心页", "platform_app_msgcenter_im").apply {
            putBusinessInfo("msgid", EmptyUtils.checkString(msg.msgId))
            putBusinessInfo("msgtab", "活动")
        }
        HiUBT.getInstance().track(event)

    }

    override fun deleteMessage(messages: List<ActivityMsgInfo>?, position: Int) {
        // Positions past the end return before loading is shown or anything is tracked.
        if (messages.isNullOrEmpty() || messages.size <= position) {
            return
        }

        view.showLoading()
        val deletedPushMsg = messages[position].msgId
        // Tracked before the request, so failed deletions are reported too.
        trackDeleteClick(deletedPushMsg)
        coroutine.launch {
            val result = UserNetClient.getService(ActivityMsgService::class.java)
                .deleteActivityMsgClick(DeleteActivityMsgClickRequest().apply { this.msgId = deletedPushMsg }).awaitResult()
            if (result.isSuccess) {
                view.hideLoading()
                // The cache is trimmed before the row is removed, and only on success; on failure
                // the view keeps the message.
                removeCachedMsg(deletedPushMsg)
                view.removeMsg(position)
            } else {
                view.hideLoading()
                view.showMessage("删除失败，请稍后重试")
            }
        }
    }

    /**
     * @desc: 用于上报消息中心活动消息删除按钮的点击事件
     */
    private fun trackDeleteClick(deletedPushMsg: String?) {
        //埋点
        val event = ClickButtonEvent("platform", "APP_消息中心页", "platform_message_deletion").apply {
            putBusinessInfo("msgid", deletedPushMsg)
        }
        HiUBT.getInstance().track(event)
    }
}
