/*
 * Speaks TtsMsg requests through one lazily created TextToSpeech. Texts that arrive before the
 * engine reports its init status are held with their volume and replayed from the init callback.
 */
package com.cytavel.vehicle.middle.tts.service

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.speech.tts.TextToSpeech
import com.cytavel.vehicle.middle.tts.TtsMsg
import java.util.Locale

/**
 * 语音播报服务：按 [TtsMsg] 用系统 TextToSpeech 播报。空文本只执行打断/清空。
 * volume: 0 使用音乐音量通道，其它值使用通知通道。
 */
object TTSServiceManager {

    private var tts: TextToSpeech? = null
    private var ready = false
    /**
     * Guarded by this object's lock, which the init callback shares.
     */
    private val pending = ArrayList<Pair<TtsMsg, Int>>()

    @JvmStatic
    @JvmOverloads
    fun speak(context: Context, msg: TtsMsg, volume: Int = 1) {
        // The first call creates the engine. If init fails, the engine is shut down and nulled, so
        // the next speak builds a new one, and the held texts are dropped.
        val engine = tts ?: TextToSpeech(context.applicationContext) { status ->
            synchronized(this) {
                ready = status == TextToSpeech.SUCCESS
                if (ready) {
                    tts?.language = Locale.CHINESE
                    pending.forEach { say(it.first, it.second) }
                } else {
                    tts?.shutdown()
                    tts = null
                }
                pending.clear()
            }
        }.also { tts = it }
        synchronized(this) {
            if (msg.shouldClearQueue) pending.clear()
            // Before init, a clear request empties the held texts, but a stop has nothing to stop
            // and is dropped.
            if (!ready) {
                if (!msg.text.isNullOrEmpty()) pending.add(msg to volume)
                return
            }
        }
        if (msg.text.isNullOrEmpty()) {
            if (msg.shouldStopCurrent || msg.shouldClearQueue) engine.stop()
            return
        }
        say(msg, volume)
    }

    @JvmStatic
    @JvmOverloads
    fun play(context: Context, msg: TtsMsg, volume: Int = 1) = speak(context, msg, volume)

    private fun say(msg: TtsMsg, volume: Int) {
        val engine = tts ?: return
        val params = Bundle().apply {
            putInt(
                TextToSpeech.Engine.KEY_PARAM_STREAM,
                if (volume == 0) AudioManager.STREAM_MUSIC else AudioManager.STREAM_NOTIFICATION
            )
        }
        // A stop or clear request flushes whatever the engine is speaking or holding before this
        // text. Any other request queues behind them.
        val mode = if (msg.shouldStopCurrent || msg.shouldClearQueue) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD
        // The message timestamp serves as the utterance id.
        engine.speak(msg.text, mode, params, msg.timestamp.toString())
    }
}
