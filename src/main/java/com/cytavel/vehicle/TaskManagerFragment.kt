/*
 * Shows queued messages for one page key as either a full-page block fragment or a non-blocking
 * dialog, driven by a shared message task. Incoming messages rebuild the manager's pending map
 * from the full map, then submit the task when it is idle. The task's execute picks a message and
 * shows it, and dialog callbacks later resume the task. Pause, resume, hide and show of the
 * fragment pause or restart the task, so that only a visible page consumes its queue.
 */
package com.cytavel.vehicle

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cytavel.vehicle.dialog.BlockStyleNotDialog
import com.cytavel.vehicle.dialog.BlockStyleNotDialogOne
import com.cytavel.vehicle.dialog.BlockStyleNotDialogTwo
import com.cytavel.vehicle.dialog.SimpleBottomDialog
import com.cytavel.vehicle.dialog.SimpleMiddleDialog
import com.cytavel.vehicle.fragment.BlockStyleFragment
import com.cytavel.vehicle.fragment.BlockStyleFragmentOne
import com.cytavel.vehicle.fragment.BlockStyleFragmentTwo
import com.cytavel.vehicle.http.model.PageMessageData
import com.cytavel.vehicle.ubt.UBTParam
import com.cytavel.vehicle.ubt.UBTUtils
import java.util.HashMap

/**
 * 任务管理Fragment
 *
 */
class TaskManagerFragment : Fragment(), OnReceiveMessageListener {

    /**
     * Set through setParentFragmentManager; while it is null, non-blocking dialogs are never
     * shown.
     */
    private var parentFragmentManager: FragmentManager? = null

    /**
     * Gets the full-page fragment to display, or null when there is nothing blocking to show or
     * the messages were cleared.
     */
    private var blockStyleCallback: ((fragment: BlockStyleFragment?) -> Unit)? =
        null

    private var isActiveConsume: Boolean = true // 是否主动消费消息队列

    private var isRepeatMessage: Boolean = false // 是否重复消费消息，默认不重复

    /**
     * Main-thread handler for the 100 ms delayed retries; onDestroy clears all of its posts.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Skips the first onResume, because onCreate already submits the task when consuming actively.
     */
    private var isFirstResume = true
    //触点埋点基本参数
    private var ubtParam : UBTParam? = null

    /**
     * Shared manager: pendingMessages maps page keys to mutable message lists, and this fragment
     * removes entries from them.
     */
    private val dialogManager = DialogManager.getInstance()

    // 页面标识
    private var pageKey: String? = ""

    /**
     * 显示弹框
     * @param dialog BlockStyleNotDialog
     */
    private fun showDialog(dialog: BlockStyleNotDialog, map: HashMap<String, String>) {
        // Without a manager, or while not resumed, the dialog is dropped and no exposure is
        // tracked.
        val fm = this.parentFragmentManager
        if (fm != null && isResumed) {
            dialog.showDialog(fm)
            UBTUtils.trackExposeHash(ubtParam?.bizType?:"", ubtParam?.pageId?:"", "touch_container_bottom_window", map = map)
        }
    }

    companion object {
        private const val PAGE_KEY_ARG = "page_key"
        private const val UBT_PARAM_ARG = "ubt_param"
        private const val PARAMS_ARG = "params"

        /**
         * 创建实例
         * @param pageKey String
         * @return TaskManagerFragment
         */
        fun newInstance(pageKey: String, ubtParam : UBTParam, params: DialogManagerParams) =
            TaskManagerFragment().apply {
                // These three arguments are read back in onCreate.
                arguments = Bundle().apply {
                    putString(PAGE_KEY_ARG, pageKey)
                    putSerializable(UBT_PARAM_ARG,ubtParam)
                    putSerializable(PARAMS_ARG, params)
                }
            }
    }

    /**
     * 消息任务对象
     */
    private val messageTask: MessageTask = object : MessageTask() {
        // Repeat mode shows only the best candidate; otherwise the head of the list is consumed in
        // order.
        override fun execute() {
            if (isRepeatMessage) {
                showHighestPriorityMessage()
            } else {
                showFirstMessage()
            }
        }
    }

    /**
     * 阻断式消息展示
     * @param data PageMessageData
     */
    private fun showFullPageMessage(
        data: PageMessageData
    ) {
        // The task is stopped, not paused, so consuming continues only if something restarts it,
        // such as refreshMessages or onResume.
        messageTask.stop()
        val bizType = ubtParam?.bizType?:""
        // Only template "001" gets the first style; any other value, including unknown ones, falls
        // to the second.
        val fragment = when (data.templateStyle) {
            "001" -> {
                BlockStyleFragmentOne.newInstance(data,bizType)
            }
            else -> {
                BlockStyleFragmentTwo.newInstance(data,bizType)
            }
        }
        val map = hashMapOf("messageId" to data.msgId, "messageName" to data.contentData.mainTitle, "msgBizCode" to data.msgBizCode)
        UBTUtils.trackExposeHash(ubtParam?.bizType?:"", ubtParam?.pageId?:"", "touch_container_full_page", map = map)
        // Clicks are reported with operation 1 and tracked with the same map as the exposure.
        fragment.setClickCallback { msgId, msgBizCode, buttonType ->
            dialogManager.reportMessageOperation(msgId, 1, msgBizCode, buttonType)
            UBTUtils.trackClickHash(ubtParam?.bizType?:"", ubtParam?.pageId?:"", "touch_container_full_page_click", map)
        }
        blockStyleCallback?.invoke(fragment)
    }

    /**
     * 非阻断弹框展示
     * @param isShowAll Boolean
     * @param data PageMessageData
     */
    private fun showNotBlockMessage(
        isShowAll: Boolean = true,
        data: PageMessageData
    ) {
        // The page's live pending list; removing from it consumes the message.
        val list = dialogManager.pendingMessages()[pageKey]
        // Unlike the other tracking calls, which use an empty string, a missing bizType defaults
        // to "hitch" here.
        val bizType = ubtParam?.bizType ?: "hitch"
        val dialog = when (data.templateStyle) {
            "101" -> {
                if (data.msgBizCode == "h013" || data.msgBizCode == "h014") {
                    SimpleBottomDialog.newInstance(data,bizType)
                }else{
                    BlockStyleNotDialogOne.newInstance(data,bizType)
                }
            }
            "201" -> {
                // Template "201" is dropped without any display, and the paused task resumes at
                // once.
                list?.remove(data)
                messageTask.resume()
                return
            }
            else -> {
                // Biz codes h011, h012 and h016 get the middle dialog; h013 and h014 get the
                // bottom dialog, but only under template "101".
                if (data.msgBizCode == "h011" || data.msgBizCode == "h012" || data.msgBizCode == "h016") {
                    SimpleMiddleDialog.newInstance(data,bizType)
                }else{
                    BlockStyleNotDialogTwo.newInstance(data,bizType)
                }
            }
        }
        val map = hashMapOf("messageId" to data.msgId, "messageName" to data.contentData.mainTitle, "msgBizCode" to data.msgBizCode)
        dialog.setCallbacks(
            { msgId, msgBizCode, isShowLiKuPage,buttonType ->
                if (!isRepeatMessage) {
                    // In repeat mode the message stays in the list, so it can be chosen again
                    // later.
                    list?.remove(data)
                }
                // isShowAll is false in highest-priority mode, so the stopped task is not resumed
                // there; isShowLiKuPage also keeps it from resuming.
                if (isShowAll && !isShowLiKuPage) {
                    messageTask.resume()
                }
                dialogManager.updateMessageStatus(data.msgId)
                dialogManager.reportMessageOperation(
                    msgId,
                    1,
                    msgBizCode,
                    buttonType
                )
                UBTUtils.trackClickHash(ubtParam?.bizType?:"", ubtParam?.pageId?:"", "touch_container_bottom_window_click", map)
            },
            { msgId, msgBizCode ->
                if (!isRepeatMessage) {
                    list?.remove(data)
                }
                if (isShowAll) {
                    messageTask.resume()
                }
                dialogManager.updateMessageStatus(data.msgId)
                dialogManager.reportMessageOperation(
                    msgId,
                    0,
                    msgBizCode
                )

            })
        // 页面恢复可见后再加载背景图并展示弹框
        this.lifecycleScope.launchWhenResumed {
            // The dialog is shown only after the background bitmap loads or fails to load; with no
            // background URL or no context it is shown right away.
            if (null != data.contentData.msgExtendX?.backGround && data.contentData.msgExtendX.backGround.isNotEmpty() && context != null) {
                Glide.with(this@TaskManagerFragment).asBitmap().load(data.contentData.msgExtendX.backGround)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            animation: Transition<in Bitmap>?
                        ) {
                            dialog.setBitmap(resource)
                            showDialog(dialog,map)
                        }

                        override fun onLoadFailed(
                            errorDrawable: Drawable?
                        ) {
                            super.onLoadFailed(errorDrawable)
                            showDialog(dialog,map)
                        }
                    })
            } else {
                showDialog(dialog,map)
            }
        }
    }

    // 需要权限管理处理
    private fun checkPermission(permission: Int): Boolean {
        // Returns true only for permission 1, 2 or 3 when the matching has*Permission checks pass;
        // zero, negative, unknown values or a null context give false. Callers skip or remove
        // messages for which this returns true.
        if (permission > 0) {
            context?.let {
                return when (permission) {
                    1 -> hasFirstPermission(it) && hasSharedPermission(it)
                    2 -> hasSecondPermission(it) && hasSharedPermission(it)
                    3 -> hasThirdPermission(it)
                    else -> false
                }
            }
        }
        return false
    }

    /**
     * 只展示优先级最高的接口
     */
    private fun showHighestPriorityMessage() {
        // An empty map, a missing key or an empty list all stop the task without invoking the
        // callback.
        if (dialogManager.pendingMessages().isEmpty()) {
            messageTask.stop()
            return
        }
        val list = dialogManager.pendingMessages()[pageKey]
        if (list.isNullOrEmpty()) {
            messageTask.stop()
            return
        }
        // 存在阻断式消息时优先展示
        for (pageMessage in list) {
            if (pageMessage.blockStyle == 0) {
                showFullPageMessage(pageMessage)
                return
            }
        }
        // maxByOrNull keeps the first of equal maxima: priorities 3, 5, 5 select the first 5.
        val data = list
            .filter { it.blockStyle == 1 && !checkPermission(it.permission) }
            .maxByOrNull { it.priorityLevel }
        if (data == null) {
            messageTask.stop()
            blockStyleCallback?.invoke(null)
            return
        }
        // Stopped before showing; combined with isShowAll false, the dismissal does not resume the
        // task.
        messageTask.stop()
        showNotBlockMessage(false, data)
    }

    /**
     * 展示第一个接口
     */
    private fun showFirstMessage() {
        if (dialogManager.pendingMessages().isEmpty()) {
            messageTask.stop()
            return
        }
        val list = dialogManager.pendingMessages()[pageKey]
        // A missing key also tells the host there is no block fragment; an empty list only stops
        // the task.
        if (list == null) {
            messageTask.stop()
            blockStyleCallback?.invoke(null)
            return
        }
        if (list.isEmpty()) {
            messageTask.stop()
            return
        }
        val data = list[0]
        if (data.blockStyle == 1) {
            // The message is removed and its status is updated with 1, and the task is left
            // running without a pause.
            if (checkPermission(data.permission)){
                list.remove(data)
                dialogManager.updateMessageStatus(data.msgId, 1)
            } else {
                // Paused while the dialog is up; the dialog callbacks resume it.
                messageTask.pause()
                showNotBlockMessage(true, data)
            }
        } else if (data.blockStyle == 0) {
            // Full-page messages are not removed from the list here.
            showFullPageMessage(data)
        } else {
            // Any blockStyle other than 0 or 1 is discarded.
            list.remove(data)
        }
    }

    private fun isVisibleToUser(): Boolean {
        // When nested, the parent must also be visible and its view shown.
        return parentFragment?.let {
            isResumed && it.isVisible && it.view?.isShown == true
        } ?: isResumed
    }

    /*
     * 更新消息队列
     */
    private fun refreshMessages() {
        // Not visible or passive: the pending map is still rebuilt from allMessages, but nothing
        // is started.
        if (!(isVisibleToUser() && isActiveConsume)) {
            dialogManager.pendingMessages().clear()
            dialogManager.allMessages().forEach {
                dialogManager.pendingMessages().set(it.key, it.value)
            }
            return
        }
        if (messageTask.isIdle()) {
            dialogManager.pendingMessages().clear()
            dialogManager.allMessages().forEach {
                dialogManager.pendingMessages().set(it.key, it.value)
            }
            // 修改标识位
            messageTask.markRunning()
            dialogManager.executor().submit(messageTask)
        } else {
            // 未空闲的时间再刷新
            mainHandler.postDelayed({
                onMessageReceived()
            }, 100)
        }
    }

    /**
     * 设置fragmentManager
     * @param fragmentManager FragmentManager
     */
    fun setParentFragmentManager(fragmentManager: FragmentManager) {
        this.parentFragmentManager = fragmentManager
    }

    /**
     * 设置阻断式弹框回调监听
     * @param callback Function1<BlockStyleFragment?, Unit>
     */
    fun setBlockStyleCallback(callback: ((fragment: BlockStyleFragment?) -> Unit)? = null) {
        this.blockStyleCallback = callback
    }

    /**
     * 获取页面悬浮类型是否需要展示
     * @param isChange Boolean
     * @return Boolean
     */
    fun hasPendingMessages(isChange: Boolean = true): Boolean {
        // With isChange, an idle task is marked and submitted, and a busy one is resumed.
        if (isChange){
            val wasIdle = messageTask.isIdle()
            if (wasIdle) {
                messageTask.markRunning()
                dialogManager.executor().submit(messageTask)
            } else {
                messageTask.resume()
            }
            // In passive mode a busy task is also submitted again after the resume.
            if (!isActiveConsume && !wasIdle) {
                dialogManager.executor().submit(messageTask)
            }
        }
        // True whenever the page key exists, even with an empty list.
        return dialogManager.pendingMessages()[pageKey] != null
    }

    override fun onMessageReceived() {
        refreshMessages()
    }

    override fun onMessagesCleared() {
        blockStyleCallback?.invoke(null)
    }

    fun onMessageQueueEmpty() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageKey = arguments?.getString(PAGE_KEY_ARG)
        ubtParam = arguments?.getSerializable(UBT_PARAM_ARG) as? UBTParam
        // Both flags come from the same DialogManagerParams argument; a missing argument means
        // active consumption and no repeat.
        isActiveConsume = (arguments?.getSerializable(PARAMS_ARG) as? DialogManagerParams)?.mIsActiveConsume ?: true
        isRepeatMessage = (arguments?.getSerializable(PARAMS_ARG) as? DialogManagerParams)?.mIsRepeatMessage ?: false
        if (isActiveConsume) {
            // Submitted here without markRunning, unlike the other submissions.
            dialogManager.executor().submit(messageTask)
        }
        // Registered for onMessageReceived and onMessagesCleared until onDestroy.
        dialogManager.listeners().add(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        messageTask.stop()
        dialogManager.listeners().remove(this)
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Routes hide and show through the pause and resume logic, so a hidden fragment stops
            // consuming.
            onPause()
        } else {
            onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        // An idle task has nothing to pause.
        if (messageTask.isIdle()) {
            return
        }
        messageTask.pause()
    }

    override fun onResume() {
        super.onResume()
        if (isFirstResume) {
            isFirstResume = false
            return
        }
        // The 100 ms delay lets visibility settle before isVisibleToUser is checked; a passive
        // fragment only restarts through hasPendingMessages.
        mainHandler.postDelayed({
            if (isActiveConsume && isVisibleToUser()) {
                if (messageTask.isIdle()) {
                    messageTask.markRunning()
                    dialogManager.executor().submit(messageTask)
                } else {
                    messageTask.resume()
                }
            }
        }, 100)
    }
}
