/*
 * An older, standalone form of the notification prompt, driven through static companion functions
 * instead of the home dialog chain. Both public checks return at once when HomeDialog.isEnabled is
 * true, so this path runs only while that is disabled. checkSystemNoticeSwitchIsOpen reports the
 * notification state and, when it is off, builds the prompt and queues it in
 * DialogPriorityShowUtil so it shows in turn with other dialogs. Dismissing the prompt finishes
 * that queued task. A separate switchOpen flag and a deque of pending runnables let callers defer
 * work until flushPendingTasks runs.
 */
package com.cytavel.atlas.business.push.systemnotice

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View

import com.cytavel.atlas.utils.NotificationUtils
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.support.dialogpriority.DialogPriorityShowUtil
import com.cytavel.bundlelibrary.support.dialogpriority.PriorityDialogTask
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.majia.R
import com.cytavel.routerprotocol.service.homepage.homedialog.HomeDialog
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.yanzhenjie.permission.AndPermission

import java.util.concurrent.ConcurrentLinkedDeque

import kotlinx.coroutines.launch

/**
 * 通知栏开关弹窗管理 - 旧逻辑
 */
class SystemNoticeHelperOld {
    companion object {
        private const val popupIntervalKey = "push_popup_interval"
        private const val popupInterval = 30
        /**
         * Shared by all callers of the companion, and drained from the head by flushPendingTasks.
         */
        private val pendingTasks = ConcurrentLinkedDeque<Runnable>()
        /**
         * Flag kept for callers; flushPendingTasks sets it true and setSwitchOpen can change it.
         * The notification check never writes it.
         */
        private var switchOpen: Boolean = false

        /**
         * 检测是否有弹窗，没有的话要执行弹窗
         */
        @JvmStatic
        fun flushPendingTasks(context: Context) {
            if (HomeDialog.isEnabled(context)) {
                return
            }
            switchOpen = true
            // Loops until the deque is empty, so a task added while draining also runs in this
            // loop.
            while (pendingTasks.size > 0) {
                pendingTasks.poll()?.run()
            }
        }

        @JvmStatic
        fun checkSystemNoticeSwitchIsOpen(context: Context, coroutine: CoroutineSupport) {
            if (HomeDialog.isEnabled(context)) {
                return
            }

            // This local value shadows the companion field, so the check leaves the stored flag
            // unchanged.
            val switchOpen = NotificationUtils.isNotificationEnabled(context)
            reportPushSwitchStatus(switchOpen)

            if (!switchOpen) {
                coroutine.launch {
                    showNoticeOpenTipsDialog(context)
                }
            }
        }

        fun setSwitchOpen(switchOpen: Boolean) {
            this.switchOpen = switchOpen
        }

        fun isSwitchOpen() = this.switchOpen

        private fun onOpenSwitchClicked(context: Context, view: View) {
            // Both buttons report an empty state string, so this event does not tell the two
            // choices apart.
            reportPushPopupClick("")
            HMUIDialogHelper.dismiss3(view)
            AndPermission.with(context)
                    .runtime()
                    .setting()
                    .onComeback { }
                    .start()
        }


        private fun onCloseTipCancelClicked(view: View) {
            HMUIDialogHelper.dismiss3(view)
            reportPushPopupClick("")
        }

        private fun reportPushPopupClick(state: String) {
            //上报push埋点——点击type 1
            val popupClickEvent = ClickButtonEvent("platform", "apphomapage", "push_popup_clickbutton")
            popupClickEvent.putAllBusinessInfo(hashMapOf<String, String>().apply { this["state"] = state })
            HiUBT.getInstance().track(popupClickEvent)
        }

        private fun onTipDismissed(dialogTask: PriorityDialogTask, dialog: DialogInterface) {
            // Runs whenever the prompt closes, for any reason, and marks its queued task finished.
            DialogPriorityShowUtil.finishTask(dialogTask)
        }

        //================= utils ======================

        private fun reportPushSwitchStatus(switchOpen: Boolean) {
            //上报push开关状态
            UbtUtil.addPlatformCustomEvent("platform.info.push.appswitch", hashMapOf<String, String>().apply {
                this["pushswitch"] = if (switchOpen) "1" else "0"
            })

            //打点——状态type 0
            val pushAuthorityStatusEvent = BasePointUbtEvent("market_push_authority_status", "market")
            pushAuthorityStatusEvent.addParam("status", "${if (switchOpen) "open" else "close"}")
            HiUBT.getInstance().trackPointEvent(pushAuthorityStatusEvent)
        }

        private fun showNoticeOpenTipsDialog(context: Context) {

            HMUIDialogHelper.Builder02(context).apply {
                setTitle(context.getString(R.string.app_str_notice_switch_close_tip_title))

                setMessage(context.getString(R.string.app_str_notice_switch_close_tip_content))

                //取消按钮
                val cancelParams = IDialogContentProvider.ButtonParams()
                cancelParams.setText(context.getString(R.string.app_str_notice_switch_close_cancel_text))
                cancelParams.setType(1)
                cancelParams.setOnClickListener { view -> onCloseTipCancelClicked(view) }

                setButton(cancelParams)

                //开启按钮
                val openParams = IDialogContentProvider.ButtonParams()
                openParams.setText(context.getString(R.string.app_str_notice_switch_open))
                openParams.setType(0)
                openParams.setOnClickListener { view -> onOpenSwitchClicked(context, view) }

                setButton(openParams)
            }.build().run {
                // 按优先级排队展示弹窗，页面已关闭时不再展示
                val dialogTask = object : PriorityDialogTask {
                    // The queue may call this later than the task was added, so the activity is
                    // checked again at show time.
                    override fun show() {
                        if (!isActivityFinished(context)) {
                            this@run.show()
                        }
                    }
                }
                // If the page has already closed, the task is never queued and no dismiss listener
                // is set.
                if (isActivityFinished(context)) {
                    return@run
                }
                DialogPriorityShowUtil.addTask(context, 350, dialogTask)

                setOnDismissListener { dialog -> onTipDismissed(dialogTask, dialog) }
            }
        }

        /**
         * A context that is not an Activity never counts as finished, so the dialog is always
         * queued for it.
         */
        private fun isActivityFinished(context: Context) = if (context is Activity) {
            context.isDestroyed || context.isFinishing
        } else {
            false
        }

    }

}
