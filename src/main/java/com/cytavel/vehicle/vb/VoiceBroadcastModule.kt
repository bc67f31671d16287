/*
 * Once the home page has loaded, registers two sync-channel receivers that turn pushed voice
 * messages into work for VBPlayManager. afterHomePageLoad makes sure init runs on the main thread,
 * and a background caller is blocked until it finishes. Each receiver turns syncContent into JSON
 * and parses it back into an entity. Type 0 preloads a single voice file, while type 1 queues node
 * voices and sends a tracking event. The two receivers handle both types with identical code and
 * differ only in their command name and receiver key.
 */
package com.cytavel.vehicle.vb

import android.content.Context
import android.os.Looper
import com.cytavel.hiubt.HiUBT
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.routerprotocol.service.homepage.IHomePageLoadService
import com.cytavel.vehicle.CmdReceiver
import com.cytavel.vehicle.SyncChannelCmdManager
import com.cytavel.vehicle.pull.model.SyncInboxDTO
import com.cytavel.vehicle.vb.model.entity.NodeVoicesEntity
import com.cytavel.vehicle.vb.model.entity.VoiceFileEntity
import com.cytavel.vehicle.vb.ubt.UbtEvents
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

/**
 * 语音广播初始化
 */
class VoiceBroadcastModule : IHomePageLoadService {
    private fun init(context: Context?) {
        // A null context skips both attaching the play manager and registering the receivers.
        context?:return
        VBPlayManager.attach(context)
        SyncChannelCmdManager.registerCmdReceiver("ph.voice.center", "voice.file.download.cmd", object : CmdReceiver {
            override fun onReceive(syncInboxDTO: SyncInboxDTO) {
                // Sync types other than 0 and 1 match no branch and are ignored.
                when (syncInboxDTO.syncType) {
                    0 -> {
                        // The content is serialized to a JSON string and read back as the entity
                        // type; when fromJson yields null, the message is dropped at the next
                        // line.
                        val jsonAdapter = JsonUtils.toJson(syncInboxDTO.syncContent)
                        val voiceFileEntity = JsonUtils.fromJson(jsonAdapter, VoiceFileEntity::class.java)
                        voiceFileEntity?:return
                        VBPlayManager.preloadVoice(voiceFileEntity)
                    }
                    1 -> {
                        val jsonAdapter = JsonUtils.toJson(syncInboxDTO.syncContent)
                        Logger.d("VBPlayManager", "push only $jsonAdapter")
                        val voiceFileEntity = JsonUtils.fromJson(jsonAdapter, NodeVoicesEntity::class.java)
                        voiceFileEntity?:return
                        VBPlayManager.enqueueNodeVoices(voiceFileEntity)
                        // Tracking is sent only after the voices were queued. A missing nodeCode
                        // or traceId is recorded as an empty string, and source is fixed at 1 in
                        // both receivers.
                        HiUBT.getInstance().track(UbtEvents.VB_TRIGGER.apply {
                            putString("nodeCode", voiceFileEntity.nodeCode?:"")
                            putString("traceId",voiceFileEntity.traceId?:"")
                            putInt("source",1)
                        })
                        return
                    }
                }
            }

            // Nothing local is cleared on reset.
            override fun onReset() {
            }

            override val receiverKey: String get() {
                return "voice.file.download.receiver_id"
            }
        })
        // Same handling as the first receiver, registered under a different command and receiver
        // key.
        SyncChannelCmdManager.registerCmdReceiver("ph.voice.center", "voice.broad.cast.cmd", object : CmdReceiver {
            override fun onReceive(syncInboxDTO: SyncInboxDTO) {
                when (syncInboxDTO.syncType) {
                    0 -> {
                        val jsonAdapter = JsonUtils.toJson(syncInboxDTO.syncContent)
                        val voiceFileEntity = JsonUtils.fromJson(jsonAdapter, VoiceFileEntity::class.java)
                        voiceFileEntity?:return
                        VBPlayManager.preloadVoice(voiceFileEntity)
                    }
                    1 -> {
                        val jsonAdapter = JsonUtils.toJson(syncInboxDTO.syncContent)
                        Logger.d("VBPlayManager", "push only $jsonAdapter")
                        val voiceFileEntity = JsonUtils.fromJson(jsonAdapter, NodeVoicesEntity::class.java)
                        voiceFileEntity?:return
                        VBPlayManager.enqueueNodeVoices(voiceFileEntity)
                        HiUBT.getInstance().track(UbtEvents.VB_TRIGGER.apply {
                            putString("nodeCode", voiceFileEntity.nodeCode?:"")
                            putString("traceId",voiceFileEntity.traceId?:"")
                            putInt("source",1)
                        })
                        return
                    }
                }
            }

            override fun onReset() {
            }

            override val receiverKey: String get() {
                return "voice.broad.cast.receiver_id"
            }
        })
    }


    override fun afterHomePageLoad(context: Context) {
        // When called on the main thread, init runs directly.
        if(Looper.getMainLooper() == Looper.myLooper()) {
            init(context)
        }else {
            // Otherwise init is posted to the main dispatcher and the caller waits on the latch.
            // countDown in finally ends the wait even when init throws, and that exception is
            // discarded.
            val latch = CountDownLatch(1)
            Dispatchers.Main.asExecutor().execute {
                try {
                    init(context)
                }catch (e:Exception){

                }finally {
                    latch.countDown()
                }
            }
            latch.await()
        }
    }


}
