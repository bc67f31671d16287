/*
 * Fetches the voice broadcasts configured for a trip node, queues them, and plays each one either
 * as a cached or downloaded audio file or as text-to-speech through the AMap navigation engine,
 * acking each result to the server. Requests go from playNodeVoices into nodeQueue, then
 * pollNodeQueue moves one node's voice list into voiceQueue, and pollVoiceQueue plays the voices
 * one at a time. After each result, a handler message two seconds later advances to the next
 * voice, or to the next node once voiceQueue is empty. isPlaying keeps a second chain from
 * starting while one runs. attach must be called first, because every launch goes through the
 * scope it sets.
 */
package com.cytavel.vehicle.vb

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMapException
import com.amap.api.navi.AMapNavi
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.hiubt.HiUBT
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.vehicle.push.LoginOrOutStatusReceiver
import com.cytavel.vehicle.vb.db.VoiceBroadcastDatabase
import com.cytavel.vehicle.vb.model.api.NodeResAckRequest
import com.cytavel.vehicle.vb.model.api.NodeVoicesRequest
import com.cytavel.vehicle.vb.model.api.VoiceFileRequest
import com.cytavel.vehicle.vb.model.entity.NodeVoicesEntity
import com.cytavel.vehicle.vb.model.entity.VoiceFileEntity
import com.cytavel.vehicle.vb.net.VBRepo
import com.cytavel.vehicle.vb.ubt.UbtEvents
import com.umeng.analytics.MobclickAgent
import java.util.HashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The object holds the application context and the lifecycle scope and observer registration of
 * whatever owner was passed to attach.
 */
@SuppressLint("StaticFieldLeak")
object VBPlayManager : Handler.Callback, LifecycleObserver, LoginOrOutReceiver.OnLoginOrOutListener {

    private const val TAG = "VBPlayManager"
    /**
     * What values handleMessage dispatches on: MSG_POLL_NODE moves to the next node and
     * MSG_POLL_VOICE to the next voice of the current node.
     */
    private const val MSG_POLL_NODE = 1
    private const val MSG_POLL_VOICE = 2

    private var appContext: Context? = null
    private var scope: CoroutineScope? = null
    /**
     * True from the moment a node with voices starts until pollNodeQueue finds nodeQueue empty.
     * While it is true, enqueueNodeVoices only appends.
     */
    private var isPlaying = false
    /**
     * Bound to the main looper with this object as callback, so delayed polls and estimated TTS
     * completions all run on the main thread.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper(), this) }
    private var playListener: PlayListener? = null
    private var ossHelper: VBAliOSSHelper? = null
    private var voicePlayer: VBVoicePlayer? = null
    private val loginReceiver = LoginOrOutStatusReceiver()
    /**
     * Pending nodes waiting their turn. Only one node's voices are copied into voiceQueue at a
     * time.
     */
    private val nodeQueue = ConcurrentLinkedQueue<NodeVoicesEntity>()
    private val voiceQueue = ConcurrentLinkedQueue<NodeVoicesEntity.BroadCastVoiceDto>()
    /**
     * Read when a voice finishes rather than when it starts, so acks and listener calls carry the
     * node active at that moment.
     */
    private var currentNode: NodeVoicesEntity? = null

    /**
     * Only a LifecycleOwner supplies a scope. For any other context, scope stays null and every
     * scope?.launch below is skipped. A failure is reported to Umeng as an event and then rethrown
     * to the caller.
     */
    fun attach(context: Context) {
        try {
            val applicationContext = context.applicationContext
            appContext = applicationContext
            if (context is LifecycleOwner) {
                context.lifecycle.addObserver(this)
                scope = context.lifecycleScope
            }
            ossHelper = VBAliOSSHelper(applicationContext)
            voicePlayer = VBVoicePlayer(applicationContext)
            loginReceiver.register(applicationContext)
            loginReceiver.setListener(this)
            VBVoiceFileHelper.cleanExpiredFiles(context)
        } catch (e: Throwable) {
            context.applicationContext?.let { applicationContext ->
                MobclickAgent.onEvent(applicationContext, "VBPlayManager_init_exception", hashMapOf(
                    "msg" to e.message,
                    "exception" to e.toString()
                ))
            }
            throw e
        }
    }

    /**
     * Type 1 speaks the dto's own TTS text, and type 2 plays a prerecorded file looked up by
     * voiceCode. For any other type nothing is played and function is not invoked.
     */
    private suspend fun playBroadCastVoice(
        context: Context,
        broadCastVoiceDto: NodeVoicesEntity.BroadCastVoiceDto,
        function: (Int) -> Unit
    ) {
        if (broadCastVoiceDto.type == 1) {
            playTts(context, broadCastVoiceDto.tts, broadCastVoiceDto.voiceCode, function)
        } else if (broadCastVoiceDto.type == 2) {
            val voiceCode = broadCastVoiceDto.voiceCode ?: ""
            // The local Room cache is checked first, and the server is only asked when no record
            // exists. A null voiceCode is looked up as an empty key.
            var voiceFileEntity = VoiceBroadcastDatabase.getDatabase(context).voiceFileDao().findByVoiceCode(voiceCode)
            if (voiceFileEntity == null) {
                voiceFileEntity = getVoiceFile(voiceCode)
            }
            playVoiceFile(context, voiceFileEntity, function)
        }
    }

    /**
     * Wraps the server request in download start and end tracking events. Returns the response
     * data, which may be null; playVoiceFile then treats null as "no file" and tries TTS.
     */
    private suspend fun getVoiceFile(voiceCode: String): VoiceFileEntity? {
        val ubt = HiUBT.getInstance()
        ubt.track(UbtEvents.VB_DOWNLOAD_START.apply {
            putParam("voiceCode", voiceCode)
        })

        val vbRepo = VBRepo
        val voiceFileRequest = VoiceFileRequest()
        voiceFileRequest.code = voiceCode
        val response = vbRepo.requestVoiceFile(voiceFileRequest)

        HiUBT.getInstance().track(UbtEvents.VB_DOWNLOAD_END.apply {
            putParam("voiceCode", voiceCode)
            putParam("success", if (response.isSuccess) 1 else 0)
        })
        return response.data
    }

    /**
     * Falls back to TTS in three cases: no entity or object name, a failed download, or a player
     * error. When the entity's tts text is also empty, the fallback reports -1 through function. A
     * completed file play reports 1.
     */
    private fun playVoiceFile(
        context: Context,
        voiceFileEntity: VoiceFileEntity?,
        function: (Int) -> Unit
    ) {
        val objectName = voiceFileEntity?.ossObjectName
        val ttsText = voiceFileEntity?.tts
        val voiceCode = voiceFileEntity?.voiceCode ?: ""
        if (voiceFileEntity == null || objectName.isNullOrEmpty()) {
            playTts(context, ttsText, voiceCode, function)
            return
        }
        // If the file exists but its path resolves to null, nothing plays and function is not
        // called.
        if (VBVoiceFileHelper.voiceFileExists(context, objectName)) {
            val path = VBVoiceFileHelper.getVoiceFile(context, objectName)?.absolutePath
            path?.let {
                HiUBT.getInstance().apply {
                    track(UbtEvents.VB_PLAY_START.apply {
                        putParam("voiceCode", voiceCode)
                        putParam("Type", 2)
                    })
                }
                voicePlayer?.play(url = it, onComplete = {
                    Logger.d(TAG, "voice play complete filename is $objectName")
                    function(1)
                    HiUBT.getInstance().apply {
                        track(UbtEvents.VB_PLAY_END.apply {
                            putParam("voiceCode", voiceCode)
                            putParam("Type", 2)
                            putParam("success", 1)
                        })
                    }
                }, onError = {
                    Logger.d(TAG, "voice play error filename is $objectName")
                    playTts(context, ttsText, voiceCode, function)
                    HiUBT.getInstance().apply {
                        track(UbtEvents.VB_PLAY_END.apply {
                            putParam("voiceCode", voiceCode)
                            putParam("Type", 2)
                            putParam("success", 0)
                        })
                    }
                })
            }
        } else {
            // The download runs in a new coroutine and is not awaited, so this method returns
            // before playback starts.
            scope?.launch {
                val success = ossHelper?.downVoiceFile(objectName) == true
                if (success) {
                    Logger.d(TAG, "voice down success filename is $objectName")
                    // The record is stored only after a successful download, so later cache hits
                    // in playBroadCastVoice point at a file that was fetched.
                    VoiceBroadcastDatabase.getDatabase(context).voiceFileDao().insertVoiceFiles(voiceFileEntity)
                    VBVoiceFileHelper.getVoiceFile(context, objectName)?.absolutePath?.let {
                        HiUBT.getInstance().apply {
                            track(UbtEvents.VB_PLAY_START.apply {
                                putParam("voiceCode", voiceCode)
                                putParam("Type", 2)
                            })
                        }
                        voicePlayer?.play(url = it, onComplete = {
                            function(1)
                            HiUBT.getInstance().apply {
                                track(UbtEvents.VB_PLAY_END.apply {
                                    putParam("voiceCode", voiceCode)
                                    putParam("Type", 2)
                                    putParam("success", 1)
                                })
                            }
                        }, onError = {
                            playTts(context, ttsText, voiceCode, function)
                            HiUBT.getInstance().apply {
                                track(UbtEvents.VB_PLAY_END.apply {
                                    putParam("voiceCode", voiceFileEntity.voiceCode ?: "")
                                    putParam("Type", 2)
                                    putParam("success", 0)
                                })
                            }
                        })
                    }
                } else {
                    Logger.d(TAG, "voice down fail filename is $objectName")
                    playTts(context, ttsText, voiceCode, function)
                }
            }
        }
    }

    /**
     * Empty text reports -1 at once. AMap's playTTS gives no completion callback here, so
     * completion is estimated as whole seconds from integer division of the text length by four.
     * For example, 10 characters give 10 / 4 = 2, so completion is posted after 2000 ms; 3
     * characters give 0 ms.
     */
    private fun playTts(context: Context, ttsText: String?, voiceCode: String?, function: (Int) -> Unit) {
        if (ttsText.isNullOrEmpty()) {
            function(-1)
            return
        }
        HiUBT.getInstance().apply {
            track(UbtEvents.VB_PLAY_START.apply {
                putParam("voiceCode", voiceCode ?: "")
                putParam("Type", 1)
            })
        }
        AMapNavi.getInstance(context).apply {
            setUseInnerVoice(true,false)
            playTTS(ttsText, true)
        }
        handler.postDelayed({
            onTtsComplete(function, ttsText, voiceCode)
        }, (ttsText.length / 4) * 1000L)
    }

    /**
     * Always reports 1, because completion is only a timer estimate and not confirmation from the
     * speech engine.
     */
    private fun onTtsComplete(function: (Int) -> Unit, ttsText: String?, voiceCode: String?) {
        function(1)
        HiUBT.getInstance().apply {
            track(UbtEvents.VB_PLAY_END.apply {
                putParam("voiceCode", voiceCode ?: "")
                putParam("Type", 1)
                putParam("success", 1)
            })
        }
        Logger.d(TAG, "tts play complete ttsText is $ttsText")
    }

    /**
     * Replaces any earlier listener, so only the latest caller receives onVoicePlayed. Only
     * journeyType (default -1) and driverJourneyGuid (default "") are forwarded from bizExt, and a
     * missing key and a null value get the same default. On a failed request or null data, nothing
     * is queued or tracked.
     */
    fun playNodeVoices(nodeCode: String, bizExt: HashMap<String, Any?>, listener: PlayListener? = null) {
        playListener = listener
        scope?.launch {
            val vbRepo = VBRepo
            val nodeVoicesRequest = NodeVoicesRequest()
            nodeVoicesRequest.nodeCode = nodeCode
            val journeyType = bizExt["journeyType"] ?: -1
            val driverJourneyGuid = bizExt["driverJourneyGuid"] ?: ""
            nodeVoicesRequest.bizExt = hashMapOf(
                "journeyType" to journeyType,
                "driverJourneyGuid" to driverJourneyGuid
            )
            val response = vbRepo.requestNodeVoices(nodeVoicesRequest)
            val nodeVoicesEntity = response.data
            if (response.isSuccess && nodeVoicesEntity != null) {

                // 灰度结果为 false，直接返回
                if (nodeVoicesEntity.grayResult == false) return@launch

                // Overwritten with the requested code so that acks and listener calls use the
                // caller's node code.
                nodeVoicesEntity.nodeCode = nodeCode
                enqueueNodeVoices(nodeVoicesEntity)

                HiUBT.getInstance().apply {
                    track(UbtEvents.VB_TRIGGER.apply {
                        putParam("nodeCode", nodeCode)
                        putParam("traceId", nodeVoicesEntity.traceId ?: "")
                        putParam("source", 2)
                        putParam("journeyType", journeyType.toString())
                        putParam("driverJourneyGuid", driverJourneyGuid.toString())
                    })
                }
            }
        }
    }

    /**
     * Runs as fire-and-forget; the server's reply is not inspected. res is 1 or -1 as produced by
     * the play paths above.
     */
    private fun nodeResAck(nodeCode: String?, traceId: String?, res: Int?, voiceCode: String?) {
        scope?.launch {
            val vbRepo = VBRepo
            val nodeResAckRequest = NodeResAckRequest()
            nodeResAckRequest.nodeCode = nodeCode
            nodeResAckRequest.traceId = traceId
            nodeResAckRequest.res = res
            nodeResAckRequest.voiceCode = voiceCode
            vbRepo.requestNodeResAck(nodeResAckRequest)
        }
    }

    /**
     * When no chain is running, playback starts synchronously on the calling thread. Otherwise the
     * node waits in the queue until the running chain reaches it.
     */
    fun enqueueNodeVoices(nodeVoices: NodeVoicesEntity?) {
        if (nodeVoices == null) return
        nodeQueue.add(nodeVoices)
        if (isPlaying) {
            return
        }
        pollNodeQueue()
    }

    /**
     * The trigger event is tracked before the object-name check, so it is also recorded for
     * entries that download nothing. Files already on disk are neither downloaded again nor
     * inserted again.
     */
    fun preloadVoice(voiceFile: VoiceFileEntity) {
        HiUBT.getInstance().apply {
            track(UbtEvents.VB_PRELOAD_TRIGGER.apply {
                putParam("voiceCode", voiceFile.voiceCode ?: "")
            })
        }
        val objectName = voiceFile.ossObjectName
        if (objectName.isNullOrEmpty()) return
        scope?.launch {
            withContext(Dispatchers.IO) {
                val context = appContext ?: return@withContext
                if (VBVoiceFileHelper.voiceFileExists(context, objectName)) return@withContext
                val success = ossHelper?.downVoiceFile(objectName)
                if (success == true) {
                    VoiceBroadcastDatabase.getDatabase(context).voiceFileDao().insertVoiceFiles(voiceFile)
                }

            }
        }
    }

    /**
     * Clearing isPlaying on an empty queue ends the chain, so the next enqueue starts a new one.
     * Null nodes and nodes without voices are skipped by recursion until a playable node or an
     * empty queue is found.
     */
    private fun pollNodeQueue() {
        if (nodeQueue.isEmpty()) {
            isPlaying = false
            return
        }
        val nodeVoicesEntity = nodeQueue.poll()
        val broadCastVoiceList = nodeVoicesEntity?.broadCastVoiceDtoList
        if (nodeVoicesEntity == null || broadCastVoiceList.isNullOrEmpty()) {
            pollNodeQueue()
            return
        }
        isPlaying = true
        currentNode = nodeVoicesEntity
        voiceQueue.addAll(broadCastVoiceList)
        // 播放队列中的语音
        pollVoiceQueue()
    }

    /**
     * An empty voiceQueue schedules the next node after a 2 s gap. A voice whose expireTime
     * (compared with currentTimeMillis as epoch milliseconds) is already past is skipped without
     * an ack. A null expireTime never expires.
     */
    private fun pollVoiceQueue() {
        if (voiceQueue.isEmpty()) {
            handler.sendEmptyMessageDelayed(MSG_POLL_NODE, 2000L)
            return
        }
        val broadCastVoiceDto = voiceQueue.poll()
        if (broadCastVoiceDto == null) {
            pollVoiceQueue()
            return
        }
        val expireTime = broadCastVoiceDto.expireTime
        if (expireTime != null && expireTime < System.currentTimeMillis()) {
            pollVoiceQueue()
            return
        }
        // If scope or appContext is null, nothing is launched and no further poll message is
        // posted, so isPlaying stays true.
        scope?.launch {
            appContext?.let { context ->
                playBroadCastVoice(context, broadCastVoiceDto, {
                    // The next voice is scheduled before the ack and listener calls, keeping a
                    // fixed 2 s gap between voices of the same node.
                    handler.sendEmptyMessageDelayed(MSG_POLL_VOICE, 2000L)
                    nodeResAck(
                        currentNode?.nodeCode,
                        currentNode?.traceId,
                        it,
                        broadCastVoiceDto.voiceCode
                    )
                    playListener?.onVoicePlayed(
                        currentNode?.nodeCode,
                        broadCastVoiceDto.voiceCode,
                        it
                    )
                })
            }
        }
    }

    /**
     * Returning false lets Handler's own handleMessage run as well, which does nothing for a plain
     * Handler.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_POLL_NODE -> {
                pollNodeQueue()
            }
            MSG_POLL_VOICE -> {
                pollVoiceQueue()
            }
        }
        return false
    }

    /**
     * Nulling scope stops all later launches, and removing every handler message also drops
     * pending TTS completions and polls. The queues themselves are left as they are.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Throws(AMapException::class)
    fun onDestroy() {
        isPlaying = false
        playListener = null
        scope = null
        handler.removeCallbacksAndMessages(null)
        voicePlayer?.release()
        appContext?.let {
            loginReceiver.unregister(it)
            AMapNavi.getInstance(it).setUseInnerVoice(false, false)
            AMapNavi.getInstance(it).stopSpeak()
        }
        Logger.d(TAG, "onDestroy")
    }

    override fun onLoginSuccess() {
    }

    /**
     * Clears both queues and stops current speech and file playback. Unlike onDestroy, it keeps
     * scope and the login receiver, so nodes queued after logout can still play.
     */
    override fun onLogoutSuccess() {
        voicePlayer?.release()
        appContext?.let {
            AMapNavi.getInstance(it).setUseInnerVoice(false, false)
            AMapNavi.getInstance(it).stopSpeak()
        }
        nodeQueue.clear()
        voiceQueue.clear()
        handler.removeCallbacksAndMessages(null)
        isPlaying = false
    }

    /**
     * res is 1 when a file or TTS play completed and -1 when there was no TTS text to fall back
     * on.
     */
    interface PlayListener {
        fun onVoicePlayed(nodeCode: String?, voiceCode: String?, res: Int?)
    }
}
