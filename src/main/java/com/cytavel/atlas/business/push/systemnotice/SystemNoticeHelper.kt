/*
 * Acts as one step in the home dialog chain. When intercepted, it checks whether system
 * notifications are enabled, reports that state to analytics, and then either skips at once or
 * shows a prompt asking the user to turn them on. The stored callback carries every outcome back
 * to the chain: skip when notifications are already on, onShow when the prompt appears, proceed on
 * cancel or plain dismiss, and interrupt when the user goes to settings. userClicked keeps the
 * dismiss listener from reporting again after a button has already reported.
 */
package com.cytavel.atlas.business.push.systemnotice

import android.content.Context
import android.content.DialogInterface
import android.view.View

import com.cytavel.atlas.utils.NotificationUtils
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogCallback
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogHandler
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.yanzhenjie.permission.AndPermission

import kotlinx.coroutines.launch

/**
 * 通知栏开关弹窗管理
 */
class SystemNoticeHelper : IHomeDialogHandler {
    /**
     * Replaced on each intercept call, so outcomes always go to the most recent callback.
     */
    private var callback: IHomeDialogCallback? = null

    //用户是否有过点击动作
    private var userClicked: Boolean = false

    /**
     * 拦截首页弹窗
     *
     * @param context 上下文
     * @param data    拦截首页弹窗所需要的额外数据
     */
    override fun intercept(context: Context, data: Any?, callback: IHomeDialogCallback) {
        this.callback = callback
        // Each call makes a new CoroutineSupport, and the prompt is shown from a coroutine
        // launched on it.
        checkSystemNoticeSwitchIsOpen(context, CoroutineSupport())
    }

    private fun checkSystemNoticeSwitchIsOpen(context: Context, coroutineSupport: CoroutineSupport) {
        val switchOpen = NotificationUtils.isNotificationEnabled(context)
        reportPushSwitchStatus(switchOpen)

        if (!switchOpen) {
            coroutineSupport.launch {
                showSwitchCloseDialog(context)
            }
        } else {
            // Notifications are already enabled, so the chain moves on with no dialog, and skip
            // gets an empty string.
            callback?.skip("")
        }


    }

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

    private fun showSwitchCloseDialog(context: Context) {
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
        }.build().apply {
            setOnDismissListener { dialog -> onCloseTipDismissed(dialog) }
        }.show()

        // The chain is told the dialog is showing right after show() returns.
        callback?.onShow()

        // Stores the current time in milliseconds in the system notice preferences as the moment
        // the prompt was last shown.
        recordNoticeShown(context)
    }

    private fun onCloseTipDismissed(dialog: DialogInterface) {
        // A button handler has already sent proceed or interrupt, so a later dismiss proceeds only
        // when no button was clicked, such as on a back press.
        if (!userClicked) {
            callback?.proceed()
        }
    }

    private fun onCloseTipCancelClicked(view: View) {
        userClicked = true
        HMUIDialogHelper.dismiss3(view)
        // Cancel reports state "0" and the open button reports "1".
        reportPushPopupClick("0")
        callback?.proceed()
    }

    private fun onOpenSwitchClicked(context: Context, view: View) {
        userClicked = true
        reportPushPopupClick("1")
        HMUIDialogHelper.dismiss3(view)
        // Opens the app's permission settings screen through AndPermission; the comeback handler
        // is empty, so nothing runs on return.
        AndPermission.with(context)
                .runtime()
                .setting()
                .onComeback { }
                .start()

        // Sends interrupt rather than proceed, so the chain stops once the user is sent to
        // settings.
        callback?.interrupt()
    }

    private fun reportPushPopupClick(state: String) {
        //上报push埋点——点击type 1
        val popupClickEvent = ClickButtonEvent("platform", "apphomapage", "push_popup_clickbutton")
        popupClickEvent.putAllBusinessInfo(hashMapOf<String, String>().apply { this["state"] = state })
        HiUBT.getInstance().track(popupClickEvent)
    }

    private fun recordNoticeShown(context: Context) {
        //场景弹窗埋点——展示type 0
        HiUBT.getInstance().track(PageViewEvent("platform", "apphomapage"))
        SPHandle.getInstance(context, "sp_system_notice_switch")
                .putLong("key_sp_system_notice_switch_config_cache_time", System.currentTimeMillis())
    }

    companion object {
        private const val popupIntervalKey = "push_popup_interval"
        private const val popupInterval = 30

    }
}
