/*
 * Collects synced command messages from two sources and hands each one once to the receivers
 * registered for its "bizCode-cmdName" key. IM command messages either carry the command directly
 * (syncType 1, which is queued at once) or only signal that a server pull is needed, which starts
 * from the highest syncId seen so far. Pulled and pushed items are stored in pendingInboxMap under
 * the mutex and then delivered on the main thread. Each item is acknowledged with status 20 when
 * it arrives and status 30 after delivery, and analytics events are tracked along the way. The
 * last pulled syncId is persisted per user so pulls resume after a restart.
 */
package com.cytavel.vehicle

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.blankj.utilcode.util.SPUtils
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.GreyTweaks
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.imbundle.CmdMessageListener
import com.cytavel.imbundle.ImManager
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.vehicle.ubt.UBTUtils
import com.cytavel.vehicle.pull.SyncChannelCmdRepo
import com.cytavel.vehicle.pull.model.AckParam
import com.cytavel.vehicle.pull.model.SyncInboxDTO
import com.cytavel.vehicle.push.LoginOrOutStatusReceiver
import com.cytavel.vehicle.push.TCPMessageReceiver
import com.cytavel.vehicle.push.model.CmdMessageData
import io.rong.imlib.model.Message
import io.rong.message.CommandMessage
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Description: 系统消息通道逻辑
 */
object SyncChannelCmdManager : LoginOrOutReceiver.OnLoginOrOutListener {

    /**
     * Suffix of the per-user preference key; the full key is "<userId>-syncId".
     */
    private const val SYNC_ID_KEY = "syncId"

    //最大分页拉取次数
    private const val MAX_RETRY_COUNT = 10

    /**
     * Only the most recent pull coroutine is kept, so a new pull can cancel an older one.
     */
    private var syncJob: Job? = null

    /**
     * Time of the last accepted pull request, used to drop repeat requests within one second.
     */
    private var lastCheckTime: Long = 0

    private var appContext: Context? = null

    fun setAppContext(context: Context) {
        appContext = context
    }

    private val scope = CoroutineSupport()

    /**
     * Receivers per "bizCode-cmdName" key; one key may hold several receivers, with at most one
     * per receiverKey.
     */
    private val receiverMap = HashMap<String, ArrayList<CmdReceiver>>()

    /**
     * Items not yet removed after delivery, grouped by the same key as receiverMap; every change
     * to it happens under mutex.
     */
    private val pendingInboxMap = HashMap<String, ArrayList<SyncInboxDTO>>()

    /**
     * Serialises additions, pruning and dispatch of pendingInboxMap across the coroutines that
     * pull, push and subscribe.
     */
    private val mutex = Mutex()

    val loginOrOutStatusReceiver = LoginOrOutStatusReceiver()

    val tcpMessageReceiver = TCPMessageReceiver()

    /**
     * Preference store that holds lastSyncId, one entry per user id.
     */
    private val spUtils: SPUtils = SPUtils.getInstance("sync_cmd")

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    val greyTweaks: GreyTweaks = ConfigCenterManager.requireInstance().greyTweaks

    // app进程的前后台状态，第一次进入状态要跳过
    private val isFirstEnterForeground: AtomicBoolean by lazy { AtomicBoolean(true) }

    /**
     * Highest syncId taken from a pull; it is the start point of the next pull and filters pull
     * signals in the IM listener.
     */
    @Volatile
    private var lastSyncId: Long = 0

    /**
     * Handles a command that arrived with its content; it is acknowledged with status 20 before it
     * is queued, and an analytics event is tracked if that acknowledgement fails.
     */
    fun pushSyncChannelCmd(cmdMessageData: CmdMessageData) {
        scope.launch {
            val result = SyncChannelCmdRepo.ackSyncCmd(cmdMessageData.syncId, 20)
            if (!result.isSuccess) {
                val event = BasePointUbtEvent("hitch_sync_ack", "hitch")
                event.addProperty("syncId", cmdMessageData.syncId.toString())
                event.addProperty("syncStatus", 20)
                UBTUtils.track(event)
            }
            mutex.withLock {
                // Same key format as registerCmdReceiver, so the item reaches receivers registered
                // for this bizCode and cmdName.
                val key = "${cmdMessageData.bizCode}-${cmdMessageData.cmdName}"
                val pendingList = pendingInboxMap[key]
                val syncInboxDTO = SyncInboxDTO(
                    syncId = cmdMessageData.syncId,
                    cmdName = cmdMessageData.cmdName,
                    bizCode = cmdMessageData.bizCode,
                    syncType = cmdMessageData.syncType,
                    syncContent = cmdMessageData.syncContent,
                    createTime = cmdMessageData.createTime,
                    sendTime = cmdMessageData.sendTime
                )
                if (pendingList == null) {
                    pendingInboxMap[key] = ArrayList<SyncInboxDTO>().apply { add(syncInboxDTO) }
                } else {
                    pendingList.add(syncInboxDTO)
                }
                // Pruning happens before dispatch, so items delivered in an earlier round leave
                // the map and the new item is sent only to receivers already registered.
                removeDispatched()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Adds a receiver unless one with the same receiverKey is already listed for the key, then
     * delivers any pending items for that key to it.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun registerCmdReceiver(bizCode: String, cmdName: String, cmdReceiver: CmdReceiver) {
        val syncChannelCmdKey = "$bizCode-$cmdName"
        val syncChannelCmdReceivers = receiverMap[syncChannelCmdKey]
        if (syncChannelCmdReceivers != null) {
            var exist = false
            for (receiver in syncChannelCmdReceivers) {
                if (receiver.receiverKey == cmdReceiver.receiverKey) {
                    exist = true
                    break
                }
            }
            if (!exist) {
                syncChannelCmdReceivers.add(cmdReceiver)
            }
        } else {
            receiverMap[syncChannelCmdKey] =
                ArrayList<CmdReceiver>().apply { add(cmdReceiver) }
        }
        // 接收者注册后，检测现在是否有该消息
        checkCmdWhenSubscribe(syncChannelCmdKey, cmdReceiver)
    }

    /**
     * Removes only the first receiver whose receiverKey matches; the break also stops the loop
     * before the list changes under it.
     */
    @Suppress("unused")
    fun unregisterCmdReceiver(bizCode: String, cmdName: String, cmdReceiver: CmdReceiver) {
        val syncChannelCmdKey = "$bizCode-$cmdName"
        val syncChannelCmdReceivers = receiverMap[syncChannelCmdKey] ?: return
        for (it in syncChannelCmdReceivers) {
            if (it.receiverKey == cmdReceiver.receiverKey) {
                syncChannelCmdReceivers.remove(it)
                break
            }
        }
    }

    /**
     * Starts a full pull from lastSyncId. Calls less than 1000 ms after the last accepted one are
     * dropped: calls at 5000 and 5600 start one pull, and a third call at 6100 starts another that
     * cancels the earlier one.
     */
    fun getSyncChannelCmd() {
        val now = System.currentTimeMillis()
        if (now - lastCheckTime < 1000) {
            return
        }
        lastCheckTime = now
        syncJob?.cancel()
        syncJob = null
        syncJob = scope.launch { getSyncChannelCmdReal(0, 0) }
    }

    /**
     * A successful login starts a pull, subject to the same one-second throttle.
     */
    override fun onLoginSuccess() {
        getSyncChannelCmd()
    }

    override fun onLogoutSuccess() {

    }

    //接收者注册后，检测现在是否有该消息
    private fun checkCmdWhenSubscribe(syncChannelCmdKey: String, cmdReceiver: CmdReceiver) {
        // Runs under the mutex, so these items cannot be delivered at the same time by
        // notifyDataSetChanged.
        scope.launch {
            mutex.withLock {
                removeDispatched()
                notifyCmdReceiverDataSetChanged(syncChannelCmdKey, cmdReceiver)
            }
        }
    }

    /**
     * Pulls one page after lastSyncId. A successful page moves lastSyncId forward, so the next
     * page also starts after the new lastSyncId, and the retry count is reset to 0. A failure
     * restarts from page 0 with errorCount+1. The request is sent before errorCount is checked, so
     * a run of failures makes four requests (errorCount 0 to 3). If a successful response has no
     * data, the method returns without dispatching.
     */
    private suspend fun getSyncChannelCmdReal(pageIndex: Int, errorCount: Int) {
        Logger.debug("SyncChannelCmdManager", "getSyncChannelCmdReal,lastPullSyncId=$lastSyncId")
        val response = SyncChannelCmdRepo.pullSyncCmd(lastSyncId)
        if (response.isSuccess) {
            Logger.debug("SyncChannelCmdManager", "response.isSuccess=${response.isSuccess}")
            val responseData = response.data ?: return
            val totalCount = responseData.totalCount
            val syncInboxDTOList = responseData.syncInboxDTOList
            Logger.debug("SyncChannelCmdManager", "syncInboxDTOList_size=${syncInboxDTOList.size}")
            if (syncInboxDTOList.isNotEmpty()) {
                // 立即给消息确认的标记
                val sb = StringBuffer()
                val ackParams = ArrayList<AckParam>()
                // Each pulled item is acknowledged with status 20 in one batch call, including
                // items later skipped as duplicates.
                syncInboxDTOList.forEach {
                    sb.append("${it.syncId}-")
                    val ackParam = AckParam()
                    ackParam.syncId = it.syncId
                    ackParam.syncStatus = "20"
                    ackParams.add(ackParam)
                }
                // The acknowledgement runs in its own coroutine, so the page is processed without
                // waiting for it.
                scope.launch {
                    Logger.debug("SyncChannelCmdManager", "ackSyncIds=$sb")
                    SyncChannelCmdRepo.ackSyncCmdList(ackParams)
                }
                val arriveTime = System.currentTimeMillis()
                // The dispatch event is tracked before the duplicate check and before arriveTime
                // is set for this pull.
                intelligentLogging@ for (syncInboxDTO in syncInboxDTOList) {
                    Logger.debug("SyncChannelCmdManager", "syncInboxDTO=${syncInboxDTO.syncId}")
                    reportSyncDispatch(syncInboxDTO, System.currentTimeMillis())
                    // 去除重复数据
                    if (SyncRecordManager.isDuplicate(appContext, syncInboxDTO.syncId)) {
                        continue@intelligentLogging
                    }
                    // All items from one page share the same arriveTime.
                    syncInboxDTO.arriveTime = arriveTime
                    val syncChannelCmdKey = "${syncInboxDTO.bizCode}-${syncInboxDTO.cmdName}"
                    mutex.withLock {
                        val pendingList = pendingInboxMap[syncChannelCmdKey]
                        if (pendingList == null) {
                            pendingInboxMap[syncChannelCmdKey] = arrayListOf(syncInboxDTO)
                        } else {
                            pendingList.add(syncInboxDTO)
                        }
                    }
                }
                // The last item in the list is taken as the new start point, even if it was
                // skipped as a duplicate.
                lastSyncId = syncInboxDTOList.last().syncId
                // 持久化lastSyncId
                DBAccessor.getInstance().getUserDBAccessor().getUserId()?.let {
                    spUtils.put(
                        "$it-$SYNC_ID_KEY",
                        lastSyncId
                    )
                }
            }
            // 分页拉取
            if (totalCount > syncInboxDTOList.size && pageIndex < MAX_RETRY_COUNT) {
                // If totalCount is 250 and a page holds 100, another page is fetched. pageIndex
                // can reach 10, so one run makes at most 11 successful pulls before dispatching.
                getSyncChannelCmdReal(pageIndex + 1, 0)
                return
            }
            // Items are delivered once, after the last page, not after each page.
            mutex.withLock {
                removeDispatched()
                notifyDataSetChanged()
            }
            return
        }
        // 请求错误处理
        if (errorCount >= MAX_ERROR_RETRY) {
            // After the last retry fails, anything already queued is still delivered.
            mutex.withLock {
                removeDispatched()
                notifyDataSetChanged()
            }
            return
        }
        val eventFetchError = BasePointUbtEvent("sync_fetch_error", "hitch")
        eventFetchError.addProperty("syncId", lastSyncId.toString())
        eventFetchError.addProperty("code", response.code)
        eventFetchError.addProperty("msg", response.msg)
        UBTUtils.track(eventFetchError)

        val retryCount = errorCount + 1
        val eventFetchRetry = BasePointUbtEvent("sync_fetch_retry", "hitch")
        eventFetchRetry.addProperty("syncId", lastSyncId.toString())
        eventFetchRetry.addProperty("retryCount", retryCount)
        UBTUtils.track(eventFetchRetry)

        // The retry follows at once, with no delay between attempts.
        getSyncChannelCmdReal(0, retryCount)
    }

    /**
     * Status 30 follows delivery; an analytics event is tracked if it is not accepted.
     */
    private suspend fun ackSyncChannelCmd(syncId: Long) {
        val result = SyncChannelCmdRepo.ackSyncCmd(syncId, 30)
        if (!result.isSuccess) {
            val event = BasePointUbtEvent("hitch_sync_ack", "hitch")
            event.addProperty("syncId", syncId.toString())
            event.addProperty("syncStatus", 30)
            UBTUtils.track(event)
        }
    }

    /**
     * Gives the undelivered items for one key only to the receiver that was just registered.
     */
    private suspend fun notifyCmdReceiverDataSetChanged(
        syncChannelCmdKey: String,
        cmdReceiver: CmdReceiver
    ) {
        withContext(Dispatchers.Main) {
            // 把未分发的消息交给新注册的接收者
            pendingInboxMap[syncChannelCmdKey]?.forEach { syncInboxDTO ->
                if (!syncInboxDTO.hasDispatched) {
                    // The flag is set before onReceive, so the item counts as delivered even if
                    // the receiver fails, and a later round never sends it again.
                    syncInboxDTO.hasDispatched = true
                    cmdReceiver.onReceive(syncInboxDTO)
                    reportSyncConsume(syncInboxDTO, System.currentTimeMillis())
                    ackSyncChannelCmd(syncInboxDTO.syncId)
                }
            }
        }
    }

    /**
     * Sends each undelivered item to every receiver registered for its key. Items whose key has no
     * receiver stay undelivered until a matching receiver registers.
     */
    private suspend fun notifyDataSetChanged() {
        withContext(Dispatchers.Main) {
            // 把未分发的消息交给已注册的接收者
            pendingInboxMap.forEach { (syncChannelCmdKey, syncInboxDTOList) ->
                val receivers = receiverMap[syncChannelCmdKey]
                if (receivers.isNullOrEmpty()) {
                    return@forEach
                }
                syncInboxDTOList.forEach { syncInboxDTO ->
                    if (!syncInboxDTO.hasDispatched) {
                        syncInboxDTO.hasDispatched = true
                        receivers.forEach { it.onReceive(syncInboxDTO) }
                        reportSyncConsume(syncInboxDTO, System.currentTimeMillis())
                        ackSyncChannelCmd(syncInboxDTO.syncId)
                    }
                }
            }
        }
    }

    /**
     * 发送埋点：功能：接收后
     */
    private fun reportSyncDispatch(syncInboxDTO: SyncInboxDTO, dispatchTime: Long) {
        val event = BasePointUbtEvent("sync_dispatch", "hitch")
        event.addProperty("cmdId", syncInboxDTO.cmdId.toString())
        event.addProperty("cmdName", syncInboxDTO.cmdName)
        event.addProperty("syncId", syncInboxDTO.syncId.toString())
        event.addProperty("createTime", syncInboxDTO.createTime.toString())
        event.addProperty("arriveTime", syncInboxDTO.arriveTime.toString())
        event.addProperty("dispatchTime", dispatchTime.toString())
        UBTUtils.track(event)
    }

    /**
     * 发送埋点：功能：消费后
     */
    private fun reportSyncConsume(syncInboxDTO: SyncInboxDTO, dispatchTime: Long) {
        val event = BasePointUbtEvent("sync_consume", "hitch")
        event.addProperty("cmdId", syncInboxDTO.cmdId.toString())
        event.addProperty("cmdName", syncInboxDTO.cmdName)
        event.addProperty("syncId", syncInboxDTO.syncId.toString())
        event.addProperty("createTime", syncInboxDTO.createTime.toString())
        event.addProperty("arriveTime", syncInboxDTO.arriveTime.toString())
        event.addProperty("dispatchTime", dispatchTime.toString())
        // consumeTime and dispatchTime hold the same value.
        event.addProperty("consumeTime", dispatchTime.toString())
        UBTUtils.track(event)
    }

    /**
     * 监听app进入前后台
     */
    private fun addProcessLifecycleObserver() {
        // Registers a pull on each return to the foreground. The first ON_START after registration
        // is skipped, so only later foreground entries start a pull.
        try {
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                fun onEnterForeground() {
                    if (!isFirstEnterForeground.get()) {
                        getSyncChannelCmd()
                    } else {
                        isFirstEnterForeground.set(false)
                    }
                }
            })
        } catch (e: IndexOutOfBoundsException) {
            // If registration throws IndexOutOfBoundsException, it is posted again to the main
            // thread and retried.
            Thread.yield()
            handler.post { addProcessLifecycleObserver() }
        }
    }

    /**
     * Deletes delivered items in place through the iterator; keys whose list becomes empty stay in
     * the map. Callers hold mutex.
     */
    private fun removeDispatched() {
        pendingInboxMap.forEach {
            val inboxIterator = it.value.iterator()
            while (inboxIterator.hasNext()) {
                if (inboxIterator.next().hasDispatched) {
                    inboxIterator.remove()
                }
            }
        }
    }

    /**
     * Runs once on first access: it starts listening for IM commands, sets the login listener,
     * loads the saved lastSyncId and then registers the lifecycle observer on the main thread.
     */
    init {
        ImManager.addCmdMessageListener(object : CmdMessageListener {
            override fun onReceived(message: Message) {
                // The payload is a JSON string; empty data and data that does not parse into
                // CmdMessageData are ignored.
                val order = message.content as CommandMessage
                val data = order.data
                val isEmpty = TextUtils.isEmpty(data)
                if (!isEmpty) {
                    val cmdMessageData = JsonUtils.fromJson(data, CmdMessageData::class.java)
                    if (cmdMessageData != null) {
                        val syncId = cmdMessageData.syncId
                        Logger.debug("SyncChannelCmdManager", "onReceived，syncId=$syncId")
                        // A syncId that SyncRecordManager reports as a duplicate is dropped before
                        // either path runs.
                        if (SyncRecordManager.isDuplicate(appContext, syncId)) {
                            return
                        }
                        // 推送机制
                        if (cmdMessageData.syncType == 1) {
                            val current = System.currentTimeMillis()
                            // A pushed command whose sendTime is set and lies more than 60,000 ms
                            // in the past is dropped; a sendTime of 0 or less skips the age check.
                            if (cmdMessageData.sendTime > 0 && current - cmdMessageData.sendTime > 60 * 1000) {
                                Logger.debug(
                                    "SyncChannelCmdManager",
                                    "过期指令，过期时间 " + (current - cmdMessageData.sendTime)
                                )
                                return
                            } else {
                                pushSyncChannelCmd(cmdMessageData)
                            }
                        } else {
                            // 拉取机制
                            // 这里做一层过滤，只有当syncId大于当前持久化存储的syncId，才触发拉取逻辑
                            if (syncId > lastSyncId) {
                                // Any other syncType only starts a pull, and only when its syncId
                                // is beyond the highest one pulled so far.
                                getSyncChannelCmd()
                            }
                        }
                    }
                }
            }
        })
        loginOrOutStatusReceiver.setLoginOrOutListener(this)
        // 初始化lastSyncId
        val lastSyncId = DBAccessor.getInstance().getUserDBAccessor().getUserId()?.let {
            spUtils.getLong(
                "$it-$SYNC_ID_KEY",
                0L
            )
        }
        this.lastSyncId = lastSyncId ?: 0L
        // Registration is posted to the main looper, not done inside init.
        handler.post { addProcessLifecycleObserver() }
    }

    /**
     * Failed pulls are retried at most this many times after the first attempt.
     */
    private const val MAX_ERROR_RETRY = 3

}
