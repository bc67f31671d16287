/*
 * Routes pushed marketing messages to registered pages and turns them into dialogs. Pages
 * subscribe by pageId, which stores a MsgPageModel in registerMap and, on the first subscribe,
 * registers one broadcast receiver that feeds onReceive. A message is either shown at once on its
 * page through showRedPackage, or parked in eventMap under its userEvent. It stays there until the
 * business calls triggerByUserEvent, which shows it and reports a status code through
 * ActivityBlockCallback. Every read and write of registerMap happens under a lock on this object,
 * and the receiver is cleared when one page is left at unsubscribe.
 */
package com.cytavel.advertbundle

import android.content.Context
import android.os.Bundle
import com.cytavel.advertbundle.business.advactivitycenter.AdvTCPReciever
import com.cytavel.advertbundle.model.MsgContentModel
import com.cytavel.advertbundle.model.MsgPageModel
import com.cytavel.advertbundle.operationdialog.AdvertDialogHelper
import com.cytavel.advertbundle.operationdialog.LoadDialogCallBack
import com.cytavel.advertbundle.operationdialog.basedialog.OperationDialog
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.view.FallRedPacketDialog
import com.cytavel.advertbundle.ubt.UbtPage
import com.cytavel.bundlelibrary.util.BroadcastUtils
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 活动中心
 * 使用单例管理所有广告，按 PageId 注册页面，消息属于哪个 Page 就展示到哪个页面。
 *
 * 业务组件订阅活动中心监听后，如何触发广告
 * 1.通过PageId
 * AdvActivityCenter.subscribeWithPageId(pageId, context, callback)
 * 2.通过PageId和BusinessInfo
 * AdvActivityCenter.subscribeWithPageId(pageId, context, businessInfo, callback)
 *
 * 注册之后，业务必须在销毁时通过 unsubscribe 解除注册 pageId
 *
 * 通过Hash来处理 注册和事件状态
 */


object AdvActivityCenter: AdvTCPReciever.ReceiveMsgListener {

    // 状态码
    val CODE_SUCCESS = 0
    /**
     * Only the literals 0, 1 and 2 are passed to ActivityBlockCallback.onStatus in this object.
     * They match these constants, so changing a constant alone does not change what callers
     * receive.
     */
    val CODE_PENDING = 1
    val CODE_FAILURE = 2

    // 根据PageID 注册的表
    private val registerMap by lazy { HashMap<String, MsgPageModel>() }
    // 处理TCP事件表
    private val eventMap by lazy { HashMap<String?, MsgContentModel>() }

    // Receiver
    var receiver: AdvTCPReciever? = null

    /**
     * Does nothing while receiver is non-null, so there is at most one receiver at a time. It
     * registers with the application context so the registration does not hold the subscribing
     * page, and the subscribe methods call it inside the lock so two subscribes cannot both create
     * one.
     */
    private fun registerReceiver(context: Context){
        receiver ?: run {
            receiver = AdvTCPReciever()
            receiver!!.setListener(this)
            BroadcastUtils.registerReceiver(context.applicationContext,receiver!!)
        }
    }

    /**
     * Per-page callbacks kept in the page's MsgPageModel. processDialog calls onDialogShow for
     * every loaded dialog, while onResult and onDismiss are only wired for FallRedPacketDialog.
     */
    interface ActivityCenterCallback {
        // task 创建 Dialog后触发
        fun onDialogShow(dialog: OperationDialog)
        // 广告被点击
        fun onResult(isClicked: Boolean)
        // 广告关闭 或 点击后
        fun onDismiss()
        // 广告任务完全结束
        fun onComplete()
    }

    /**
     * Receives the outcome of triggerByUserEvent. One trigger can report more than once, for
     * example 1 from the delay timer and later 2 if the dialog then ends with a failure.
     */
    interface ActivityBlockCallback {
        // status 表示的状态
        // 0 表示 成功
        // 1 表示 pending 要pending 尽量不要dismiss
        // 2 表示 没有触发 或 触发失败
        fun onStatus(status: Int)
    }

    /**
     * 处理消息
     */
    override fun onReceive(model: MsgContentModel) {
        // Without a pageId a message cannot be routed to any page, so it is dropped.
        if (model.pageId == null) return
        // 没有版本号的消息直接弹出
        if (model.version != null) {
            // Versioned messages above version 1 are ignored. A null version skips all these
            // checks and the message is shown at once.
            if ((model.version ?: 0) > 1) return

            // ejectType 1 falls through to immediate display. ejectType 0 parks the message under
            // its userEvent, replacing any earlier message with the same event, and any other
            // value is dropped.
            if (model.ejectType != 1) {
                if (model.ejectType == 0) {
                    // 指定事件出现
                    eventMap[model.userEvent] = model
                }
                return
            }
        }
        // 立即弹出
        showRedPackage(synchronized(this) { registerMap[model.pageId!!] },model)
    }

    /**
     * 上报 falling params
     */
    fun reportFallingBagProgress(model: MsgContentModel, success: String){
        // Builds one tracking event per call and hands it to HiUBT. The success argument carries
        // the stage name, which callers here pass as "start" or "end".
        BasePointUbtEvent("triggerExpose_fallingbag_progress", "market")
            .apply {
                putParam("pageId", model.pageId)
                putParam("businessId", model.businessId)
                putParam("activity_code", model.code)
                putParam("fallingbagRequest", success)
            }
            .let {
                HiUBT.getInstance().track(it)
            }
    }

    /**
     * 展示红包
     */
    private fun showRedPackage(
        pageModel: MsgPageModel?,
        activityOptions: MsgContentModel
    ){
        try {

            // If no page is registered under the message's pageId, or the page has no context
            // reference, the message is not shown and nothing is reported.
            if (pageModel?.context == null) return

            // Links the loading dialog to the page: a successful load goes to processDialog, and a
            // successful start or end is tracked as a progress event.
            val callback = object: LoadDialogCallBack {
                override fun onLoadSuccess(operationDialog: OperationDialog) = processDialog(operationDialog, pageModel)

                override fun onDialogStart(result: Boolean) {
                    if (result) {
                        // 抛出 上报 FallingBagProgress 事件
                        reportFallingBagProgress(activityOptions,"start")
                    }
                }

                override fun onDialogEnd(result: Boolean) {
                    if (result) {
                        // 抛出 上报 FallingBagProgress 事件
                        reportFallingBagProgress(activityOptions,"end")
                    }
                }
            }

            // The context comes from the page's WeakReference. If it has already been cleared,
            // get()!! throws, the catch below prints it, and nothing is shown.
            val _dialogFactory = AdvertDialogHelper.Builder(pageModel.context!!.get()!!,activityOptions.dialogType)
            pageModel.businessInfo?.let {
                _dialogFactory.setExtras(Bundle().apply {
                    // The cast holds because the businessInfo overload of subscribeWithPageId
                    // stores a HashMap copy. The other overload leaves businessInfo null, so no
                    // extras are set.
                    putSerializable("businessInfo", it as HashMap<String, String>)
                })
            }
            _dialogFactory.setUbtPage(UbtPage("app_home_new","platform","新版首页"))
            _dialogFactory.build().apply {
                setMode(1)
                setContentModel(activityOptions)
                loadDialog(callback)
            }
        } catch (e: Exception) {
            // Any exception while building or loading the dialog is only printed, and the page
            // callback gets no notice.
            e.printStackTrace()
        }
    }

    /**
     * 延迟触发 红包
     */
    private fun triggerDelayRedPackage(
        userEvent: String,
        pageModel: MsgPageModel?,
        activityOptions: MsgContentModel,
        delaySeconds: Long,
        callback: ActivityBlockCallback
    ){
        // Unlike showRedPackage, outcomes here end in a status. It sends 2 for a missing page or
        // context, a failed dialog start or end, or an exception; 1 after the delay; and 0 at once
        // when delaySeconds is 0.
        try {
            // Both the dialog callback and the TimerTask capture timer and isCancel. This lets a
            // failure cancel the pending status 1, and lets the task skip its report after a
            // failure.
            var timer: Timer? = null
            var isCancel = false

            if (pageModel?.context == null) {
                callback.onStatus(2)
                return
            }

            val loadDialogCallBack = object: LoadDialogCallBack {
                // Only a failed start stops the sequence; a successful start is just tracked.
                override fun onDialogStart(result: Boolean) {
                    if (result) {
                        reportFallingBagProgress(activityOptions,"start")
                    } else {
                        // 失败
                        callback.onStatus(2)
                        // 释放timer
                        isCancel = true
                        timer?.cancel()
                        timer = null
                    }
                }

                // A successful end reports nothing, while a failed end reports 2 and cancels the
                // pending timer.
                override fun onDialogEnd(result: Boolean) {
                    if (!result) {
                        // 失败
                        callback.onStatus(2)
                        // 释放timer
                        isCancel = true
                        timer?.cancel()
                        timer = null
                    }
                }
            }

            val _dialogFactory = AdvertDialogHelper.Builder(pageModel.context!!.get()!!,activityOptions.dialogType)
            pageModel.businessInfo?.let {
                _dialogFactory.setExtras(Bundle().apply {
                    putSerializable("businessInfo", it as HashMap<String, String>)
                })
            }
            _dialogFactory.setUbtPage(UbtPage("app_home_new","platform","新版首页"))
            _dialogFactory.build().apply {
                setMode(1)
                setContentModel(activityOptions)
                loadDialog(loadDialogCallBack)
            }

            // 判断有没有 delaySecond 有没有必要延迟
            if (delaySeconds != 0L) {
                // 创建 Timer
                timer = Timer()
                // The delay is in seconds but Timer takes milliseconds, so delaySeconds 3 gives
                // 3000 ms before status 1. A negative delaySeconds makes Timer.schedule throw, and
                // the catch turns that into status 2.
                timer?.schedule(object: TimerTask() {
                    override fun run() {
                        // The failure may arrive after scheduling, so the task checks isCancel
                        // before reporting status 1.
                        // 1 表示目前触发的广告状态为 pending 状态,pending 状态时,不允许dismiss
                        // 不允许dismiss是指不允许业务方dismiss掉广告,内部可以dismissed
                        if (!isCancel) callback.onStatus(1)
                        // 释放timer
                        timer?.cancel()
                        // The task runs once, so cancelling the timer from inside it lets the
                        // timer thread finish after this run.
                        timer = null
                    }
                }, delaySeconds * 1000)
            } else if (!isCancel) {
                // 无需延迟，直接抛出成功状态
                callback?.onStatus(0)
            }

        } catch (e: Exception){
            // Reports 2 even if another status was already sent for this trigger.
            e.printStackTrace()
            callback?.onStatus(2)
        }
    }


    /**
     * 取消订阅
     */
    @Synchronized
    fun unsubscribe(pageId: String, context: Context){
        // The page is looked up before it is removed because the receiver is unregistered through
        // that page's context.
        var modelToUnregisterReceiver: MsgPageModel? = registerMap[pageId]
        // With exactly one page left, the receiver is unregistered through the found page's
        // application context, if the page was found, and then cleared. A later subscribe then
        // registers a new receiver.
        if (registerMap.size == 1 ) {
            try {
                if (modelToUnregisterReceiver != null && receiver != null) {
                    // 释放
                    modelToUnregisterReceiver?.context?.get()?.applicationContext?.unregisterReceiver(receiver)
                }

            } catch (e: Exception){
                e.printStackTrace()
            }
            receiver = null
        }

        // 移除注册表
        registerMap.remove(pageId)
    }
    /**
     * 订阅监听页面
     */
    fun subscribeWithPageId(
        pageId: String,
        context: Context,
        callback: ActivityCenterCallback
    ){
        // Registration runs on a background coroutine and finishes after this call returns, so a
        // message arriving before then finds no page. Subscribing again with the same pageId
        // replaces the earlier page.
        GlobalScope.launch(Dispatchers.Default) {
            val page = MsgPageModel().apply {
                this.callback = callback
                this.context = WeakReference(context)
                this.businessInfo = null
            }
            // 动态注册广播
            synchronized(AdvActivityCenter) {
                registerMap[pageId] = page
                registerReceiver(context)
            }
        }

    }

    /**
     * 订阅监听页面，携带 businessInfo
     */
    fun subscribeWithPageId(
        pageId: String,
        context: Context,
        businessInfo: Map<String,String>,
        callback: ActivityCenterCallback
    ){
        // Works like the other overload but copies businessInfo into a HashMap. That copy later
        // becomes the "businessInfo" extra of each dialog for this page.
        GlobalScope.launch(Dispatchers.Default) {
            val page = MsgPageModel().apply {
                this.callback = callback
                this.context = WeakReference(context)
                this.businessInfo = HashMap<String,String>(businessInfo)
            }

            synchronized(AdvActivityCenter) {
                registerMap[pageId] = page
                registerReceiver(context)
            }
        }

    }

    /**
     * 根据指定事件触发广告
     * @param delaySeconds 为0 时 会立即 dismiss,消息不会 pending
     * @param userEvent TCP 透传消息的userEvent
     */
    fun triggerByUserEvent(
        userEvent: String,
        pageId: String,
        delaySeconds: Long,
        callback: ActivityBlockCallback
    ){
        // The parked message is found by userEvent alone and stays in eventMap, so the same event
        // can be triggered again. pageId only chooses the page that shows it, and with no parked
        // message the caller gets 2 at once.
        eventMap[userEvent]?.let {
            triggerDelayRedPackage(
                userEvent,
                synchronized(AdvActivityCenter) { registerMap[pageId] },
                it,
                delaySeconds,
                callback
            )
        } ?: run {
            callback.onStatus(2)
        }
    }

    /**
     * 补充 callback 接口
     */
    fun processDialog(operationDialog: OperationDialog, pageModel: MsgPageModel) {
        // onDialogShow fires for every loaded dialog. Only a FallRedPacketDialog also forwards
        // clicks to onResult and dismissals to onDismiss; other dialog types get no further page
        // callbacks.
        pageModel.callback?.onDialogShow(operationDialog)
        // 判断具体弹框
        operationDialog.baseDialog.also {
            when (it) {
                is FallRedPacketDialog -> {
                    it.setUserOperationListener(object: FallRedPacketDialog.FallRedPacketDialogClickListener {
                        override fun onClick(isClicked: Boolean) {
                            pageModel.callback?.onResult(isClicked)
                        }

                        override fun onDismiss() {
                            pageModel.callback?.onDismiss()
                        }
                    })
                }
            }
        }
    }

}
