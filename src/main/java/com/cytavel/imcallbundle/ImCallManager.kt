package com.cytavel.imcallbundle

import android.content.Context
import android.media.AudioManager
import com.cytavel.imcallbundle.listener.ImCallListener
import com.cytavel.imcallbundle.model.ImCallUserInfo
import com.cytavel.imcallbundle.timer.ImCallTimer
import com.cytavel.imcallbundle.ui.floatview.ImCallFloatWindowService
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The voice call in progress, as the call screens see it: who it is with, whether it is connected,
 * and its audio (microphone mute, speaker). Screens listen for it being accepted and ended.
 */
object ImCallManager {
    private val listeners = CopyOnWriteArrayList<ImCallListener>()
    private var audioManager: AudioManager? = null
    private var appContext: Context? = null
    private var userInfo: ImCallUserInfo? = null

    /** A call with this user starts ringing; audio goes to call mode. */
    @JvmStatic
    fun startCall(context: Context, userInfo: ImCallUserInfo) {
        this.userInfo = userInfo
        appContext = context.applicationContext
        audioManager = (context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager).apply {
            mode = AudioManager.MODE_IN_COMMUNICATION
        }
    }

    @JvmStatic
    fun addCallListener(listener: ImCallListener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeCallListener(listener: ImCallListener) {
        listeners.remove(listener)
    }

    /** The call is picked up: talk time starts. */
    @JvmStatic
    fun acceptCall() {
        ImCallTimer.start()
        listeners.forEach { it.onCallAccepted(userInfo) }
    }

    /** Hang up, refuse or cancel: the call is over for both screens and the floating window. */
    @JvmStatic
    fun clearCall() {
        val ended = userInfo
        userInfo = null
        ImCallTimer.stop()
        audioManager?.apply {
            isMicrophoneMute = false
            isSpeakerphoneOn = false
            mode = AudioManager.MODE_NORMAL
        }
        appContext?.let { ImCallFloatWindowService.stop(it) }
        listeners.forEach { it.onCallEnded(ended) }
    }

    /** The speaker box: true mutes the earpiece, so the call plays through the speaker. */
    @JvmStatic
    fun setMuted(muted: Boolean) {
        audioManager?.isSpeakerphoneOn = muted
    }

    /** The mute box hands in its opposite: false mutes the microphone. */
    @JvmStatic
    fun setHandsFreeEnabled(enabled: Boolean) {
        audioManager?.isMicrophoneMute = !enabled
    }
}
