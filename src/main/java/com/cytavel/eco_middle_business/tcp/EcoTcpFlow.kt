/*
 * Turns socket notification broadcasts into coroutine Flows and records an analytics event for
 * each notification. message() registers a receiver while a collector is active and emits each
 * notification's code and body as a TcpMessage. It then converts an exposure event into a HiUBT
 * event and tracks it. The receiver is unregistered when collection ends. messageFlow builds on
 * message(), keeping one code and parsing the body from JSON into the requested type.
 */
package com.cytavel.eco_middle_business.tcp

import android.content.Context
import android.content.Intent
import com.cytavel.bundlelibrary.business.receiver.BaseReceiver
import com.cytavel.bundlelibrary.util.BroadcastUtils
import com.cytavel.eco.EcoAppContext
import com.cytavel.eco.ubt.event.EcoClickEvent
import com.cytavel.eco.ubt.event.EcoCustomEvent
import com.cytavel.eco.ubt.event.EcoEvent
import com.cytavel.eco.ubt.event.EcoExposeEvent
import com.cytavel.eco.ubt.event.EcoOthersEvent
import com.cytavel.eco.ubt.event.EcoPageEvent
import com.cytavel.eco.ubt.event.EcoPageOutEvent
import com.cytavel.eco_middle_business.ubt.EcoExposeEventValues
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.JsonUtils
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * Socket 协议相关实现
 */
object EcoTcpFlow {

    /**
     * Holds one notification; both fields are empty strings, never null, when the intent lacks the
     * matching extra.
     */
    class TcpMessage(val code: String, val body: String)

    @JvmStatic
    fun noOp() {
        // 空实现
    }

    /**
     * 订阅所有的Tcp消息
     */
    fun message(): Flow<TcpMessage> = callbackFlow {
        // Each collection of message() creates and registers its own receiver, so two collectors
        // mean two registrations.
        val receiver = object : BaseReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // Any other action, or a null intent, is ignored without emitting or tracking.
                if (intent?.action == "com.talrelia.cksocketkit.socketmanager.action_tcp_notify") {
                    val notifyCode = intent.getStringExtra("com.talrelia.cksocketkit.socketmanager.notifyCode") ?: ""
                    val notifyBody = intent.getStringExtra("com.talrelia.cksocketkit.socketmanager.notifyBody") ?: ""
                    // trySend does not suspend inside the broadcast callback. Its result is not
                    // checked, so a message refused by a full or closed channel is dropped, while
                    // the logging and tracking below still run.
                    trySend(TcpMessage(notifyCode, notifyBody))
                    Logger.e("eco tcp  === code = $notifyCode,  body = $notifyBody")

                    // apply sets businessInfo, keyed by the notification code, on the object that
                    // ECO_EXPOSE_TCP returns, before that object is converted.
                    val ecoEvent: EcoEvent? = EcoExposeEventValues.ECO_EXPOSE_TCP.apply {
                        this.businessInfo = hashMapOf("notifyCode" to notifyCode)
                    }

                    ecoEvent?.let { trackEvent ->
                        val businessInfo = trackEvent.businessInfo
                        // Other-type events become point events; every other type goes through the
                        // class checks below.
                        if (trackEvent is EcoOthersEvent) {
                            val pointEvent = BasePointUbtEvent(trackEvent.pointId, trackEvent.categoryId).apply {
                                this.addBusinessInfo(businessInfo)
                            }
                            HiUBT.getInstance().track(pointEvent)
                        } else {
                            val eventClass = trackEvent.javaClass
                            // Branches are tried in order and the first match wins. A branch
                            // matches when its class equals or extends the event's runtime class.
                            // If none match, event is null and nothing is tracked.
                            val event: BaseUbtEvent? = when {
                                eventClass.isAssignableFrom(EcoPageEvent::class.java) -> {
                                    PageViewEvent((trackEvent as EcoPageEvent).categoryId, trackEvent.pageId).apply {
                                        putAllBusinessInfo(businessInfo)
                                    }
                                }
                                eventClass.isAssignableFrom(EcoPageOutEvent::class.java) -> {
                                    PageViewOutEvent((trackEvent as EcoPageOutEvent).categoryId, trackEvent.pageId).apply {
                                        putAllBusinessInfo(businessInfo)
                                    }
                                }
                                eventClass.isAssignableFrom(EcoClickEvent::class.java) -> {
                                    ClickButtonEvent((trackEvent as EcoClickEvent).categoryId, trackEvent.pageId, trackEvent.buttonName).apply {
                                        putAllBusinessInfo(businessInfo)
                                    }
                                }
                                eventClass.isAssignableFrom(EcoExposeEvent::class.java) -> {
                                    ExposeEvent((trackEvent as EcoExposeEvent).categoryId, trackEvent.pageId, trackEvent.moduleId, trackEvent.contentId, trackEvent.exposureTimes).apply {
                                        putAllBusinessInfo(businessInfo)
                                    }
                                }
                                eventClass.isAssignableFrom(EcoCustomEvent::class.java) -> {
                                    CustomUbtEvent((trackEvent as EcoCustomEvent).eventId, trackEvent.categoryId).apply {
                                        putAllBusinessInfo(businessInfo)
                                    }
                                }
                                else -> {
                                    null
                                }
                            }

                            event?.let {
                                HiUBT.getInstance().track(it)
                            }
                        }
                    }

                }
            }

        }

        // With no application context nothing is registered, so the flow stays open without
        // emitting.
        EcoAppContext.application?.let {
            BroadcastUtils.registerReceiver(it, receiver)
        }

        // Keeps the flow alive until the collector cancels, then unregisters the receiver so it
        // does not outlive the collection.
        awaitClose {
            EcoAppContext.application?.unregisterReceiver(receiver)
        }
    }

    /**
     * 根据code订阅Tcp消息，且body将被自动转换为指定类型
     *
     * @param code  消息码
     */
    inline fun <reified T> messageFlow(code: String): Flow<T> = message()
        .filter {
            // Exact, case-sensitive string match; messages with other codes are skipped.
            it.code == code
        }
        .map {
            // Reified T lets the inline function pass T's class to JsonUtils at each call site.
            JsonUtils.fromJson(it.body, T::class.java)
        }

}
