package com.cytavel.vehicle

import android.os.Handler
import android.os.Looper
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.vehicle.http.MessageOperationRequest
import com.cytavel.vehicle.http.MessageStatusRequest
import com.cytavel.vehicle.http.PageMessageRepo
import com.cytavel.vehicle.http.model.PageMessageData
import com.cytavel.vehicle.pull.model.SyncInboxDTO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.codehaus.jackson.type.TypeReference
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * The page (touch) messages of every page, by page key. They arrive through the sync channel as
 * the "hitch"/"pageMessage" command, whose syncContent maps page keys to their message lists; a
 * new list replaces the page's old one. TaskManagerFragments listen here, copy the lists into
 * pendingMessages and consume them on executor() (the main thread); clicks, closes and statuses are reported back.
 */
class DialogManager private constructor() : CmdReceiver {

    private val all = ConcurrentHashMap<String, MutableList<PageMessageData>>()
    private val pending = HashMap<String?, MutableList<PageMessageData>>()
    private val listeners = CopyOnWriteArrayList<OnReceiveMessageListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Runs the message tasks on the main thread, where their fragments and dialogs are made. */
    private val executor: ExecutorService = object : AbstractExecutorService() {
        override fun execute(command: Runnable) {
            mainHandler.post(command)
        }

        override fun shutdown() {}
        override fun shutdownNow(): MutableList<Runnable> = mutableListOf()
        override fun isShutdown() = false
        override fun isTerminated() = false
        override fun awaitTermination(timeout: Long, unit: TimeUnit) = false
    }
    private val scope = CoroutineSupport(Dispatchers.IO)

    override val receiverKey = "DialogManager"

    init {
        SyncChannelCmdManager.registerCmdReceiver(BIZ_CODE, CMD_NAME, this)
    }

    companion object {
        const val BIZ_CODE = "hitch"
        const val CMD_NAME = "pageMessage"

        private val shared by lazy { DialogManager() }

        @JvmStatic
        fun getInstance() = shared
    }

    override fun onReceive(syncInboxDTO: SyncInboxDTO) {
        val pages: Map<String, List<PageMessageData>>? = try {
            JsonUtils.fromJson(JsonUtils.toJson(syncInboxDTO.syncContent),
                object : TypeReference<Map<String, List<PageMessageData>>>() {})
        } catch (e: Exception) {
            null
        }
        if (pages.isNullOrEmpty()) return
        pages.forEach { (pageKey, list) -> all[pageKey] = CopyOnWriteArrayList(list) }
        mainHandler.post { listeners.forEach { it.onMessageReceived() } }
    }

    override fun onReset() {
        all.clear()
        mainHandler.post { listeners.forEach { it.onMessagesCleared() } }
    }

    fun allMessages(): Map<String, MutableList<PageMessageData>> = all

    fun pendingMessages(): MutableMap<String?, MutableList<PageMessageData>> = pending

    fun listeners(): MutableList<OnReceiveMessageListener> = listeners

    fun executor(): ExecutorService = executor

    fun updateMessageStatus(msgId: String, status: Int = 2) {
        scope.launch { PageMessageRepo.updateMessageStatus(MessageStatusRequest(msgId, status)) }
    }

    fun reportMessageOperation(msgId: String, operationType: Int, msgBizCode: String, buttonType: Int = 0) {
        scope.launch {
            PageMessageRepo.reportMessageOperation(MessageOperationRequest(msgId, operationType, msgBizCode, buttonType))
        }
    }
}
