/*
 * Connects a page's TCPCenter subscription to advert loading. subscribe registers this object with
 * TCPCenter under a page id. Pushed messages reach handleEvent, which builds an advert with
 * AdvertFactory and reports through the callback given to setAdvertCallback. handleBlockEvent
 * instead pulls a pending event for the current page and type, loads it after a delay, and keeps
 * it in runningEvents until its listener reports back, so repeat requests for the same type are
 * dropped. Every entry point first checks the weakly held context; ON_DESTROY or an invalid
 * context leads to release, which unsubscribes and clears the callbacks and pageId.
 */
package com.cytavel.advertbundle.interact

import android.content.Context
import com.cytavel.advertbundle.AdvActivityCenter
import com.cytavel.advertbundle.interact.adverts.AdvertFactory
import com.cytavel.advertbundle.interact.interfces.IAdvertDialogAdapter
import com.cytavel.advertbundle.interact.interfces.IAdvertReceiver
import com.cytavel.advertbundle.interact.interfces.IOnAdvertCallback
import com.cytavel.advertbundle.interact.interfces.IOnAdvertListener
import com.cytavel.advertbundle.interact.interfces.IOnBlockAdvertCallback
import com.cytavel.advertbundle.model.MsgContentModel
import com.cytavel.advertbundle.utils.ContextUtils
import com.cytavel.advertbundle.utils.logInfo
import java.util.concurrent.ConcurrentHashMap

class AdvertReceiverImpl(context: Context, private val params: AdvertParams) :
    BaseLifecycle(context), TCPCenter.IOnTCPCenterCallback, IAdvertReceiver {

    private val tcpCenter = TCPCenter.getInstance(context)

    private var advertCallback: IOnAdvertCallback? = null

    private var blockCallback: IOnBlockAdvertCallback? = null

    /**
     * An empty value means no page is subscribed; release and fetchEvent both read it.
     */
    private var pageId = ""

    // 缓存展示的阻塞事件
    private val runningEvents = ConcurrentHashMap<String, MsgContentModel>()

    /**
     * Reached from BaseLifecycle on ON_DESTROY; super removes the observer first, then release
     * unsubscribes the page.
     */
    override fun onDestroy() {
        super.onDestroy()
        logInfo("AdvertReceiver onDestroy!")
        release()
    }

    /**
     * Unsubscribes only when a page is subscribed. unsubscribe clears it, so a second release
     * does nothing.
     */
    private fun release() {
        if (pageId.isNotEmpty()) {
            unsubscribe(pageId)
        }
    }

    /**
     * 订阅事件之后的回调
     */
    override fun handleEvent(model: MsgContentModel) {
        // Copied once into a local so the validity check and the later factory call see the same
        // reference from the weak holder.
        val context = this.context
        // 如果context销毁，则解注册
        if (!ContextUtils.isContextValid(context)) {
            release()
            return
        }
        logInfo("收到普通事件消息! 开始处理！")
        val advertisement =
            AdvertFactory.createAdsAdvert(context!!, model, object : IOnAdvertListener {
                override fun onFailure(code: Int, message: String) {
                    logInfo("事件处理失败！[$code: $message]")
                    advertCallback?.onFailure(code, message)
                }

                override fun onSuccess(iAdvertDialog: IAdvertDialogAdapter) {
                    logInfo("事件处理完成!")
                    advertCallback?.onSuccess(iAdvertDialog)
                }
            }, params)
        // A null result means the factory has no handler for this model; the failure goes to
        // advertCallback, which stays null until setAdvertCallback is called.
        if (advertisement == null) {
            advertCallback?.onFailure(
                AdvActivityCenter.CODE_FAILURE,
                "\"$pageId\" 没有找到对应的事件处理程序"
            )
            return
        }
        advertisement.load(model)
    }

    /**
     * Ignored while the context is invalid. pageId keeps only the latest id, and release
     * unsubscribes only that one.
     */
    override fun subscribe(pageId: String) {
        val context = this.context
        if (!ContextUtils.isContextValid(context)) {
            return
        }
        this.pageId = pageId
        tcpCenter.subscribe(pageId, this)
        logInfo("[$pageId] 订阅事件")
    }

    /**
     * A callback passed while the context is invalid is dropped with no notice; unsubscribe later
     * clears any stored one.
     */
    override fun setAdvertCallback(callback: IOnAdvertCallback) {
        val context = this.context
        if (!ContextUtils.isContextValid(context)) {
            return
        }
        advertCallback = callback
    }

    override fun handleBlockEvent(
        eventType: String,
        delay: Long,
        callback: IOnBlockAdvertCallback
    ) {
        val context = this.context
        // 如果context销毁，则解注册
        if (!ContextUtils.isContextValid(context)) {
            release()
            return
        }
        // 已经在队列中
        if (runningEvents[eventType] != null) {
            logInfo("${eventType} 正在受理! 不需要频繁操作！")
            return
        }
        // Each run reports to its own callback while the shared field is set; unsubscribe clears
        // the field.
        this.blockCallback = callback
        // Uses the stored pageId, so it finds events only after subscribe; after unsubscribe the
        // id is empty.
        val msgContentModel = tcpCenter.fetchEvent(pageId, eventType)
        if (msgContentModel != null) {
            // Marks the type busy before loading. The entry is removed when the listener reports
            // back, or below if no handler exists.
            runningEvents[eventType] = msgContentModel
            val advertisement =
                AdvertFactory.createBlockAdsAdvert(
                    context!!,
                    msgContentModel,
                    object : IOnAdvertListener {
                        override fun onFailure(code: Int, message: String) {
                            if (blockCallback != null) callback.onFailure(code, message)
                            runningEvents.remove(eventType)
                            logInfo("${eventType} 事件受理失败！[$code: $message]")
                        }

                        override fun onSuccess(iAdvertDialog: IAdvertDialogAdapter) {
                            if (blockCallback != null) callback.onSuccess(iAdvertDialog)
                            runningEvents.remove(eventType)
                            logInfo("${eventType} 事件受理成功！")
                        }
                    },
                    params
                )
            // A missing advert means no listener will ever fire, so the busy mark must be cleared
            // here or the type would stay blocked.
            if (advertisement == null) {
                runningEvents.remove(eventType)
                blockCallback?.onFailure(
                    AdvActivityCenter.CODE_FAILURE,
                    "\"${pageId}\" 没有找到对应的阻塞事件处理程序 \"${eventType}\""
                )
                return
            }
            advertisement.loadWithDelay(msgContentModel, delay)
        } else {
            // The type was never marked busy on this path, so a later call for it can try again.
            blockCallback?.onFailure(
                AdvActivityCenter.CODE_FAILURE,
                "\"${pageId}\" 没有找到对应的事件 \"${eventType}\""
            )
            logInfo("${eventType} 没有可供受理的事件！")
        }
    }

    /**
     * 取消订阅事件
     */
    override fun unsubscribe(pageId: String) {
        // Clears state no matter which id is passed, so pageId empties even if the argument
        // differs from the subscribed page.
        advertCallback = null
        blockCallback = null
        this.pageId = ""
        tcpCenter.unsubscribe(pageId)
        logInfo("[$pageId] 取消订阅事件")
    }


}
