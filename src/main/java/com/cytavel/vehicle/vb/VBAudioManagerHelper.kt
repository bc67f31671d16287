/*
 * Holds one AudioManager and a single transient focus request for voice playback. init must run
 * first. Until then audioManager is null, every call quietly does nothing, and isLowVolume returns
 * false. On Android O and above, requestFocus and abandonFocus lazily build and share the same
 * AudioFocusRequest, because abandoning focus there is matched against that request object. On
 * older versions the shared listener plays that role.
 */
package com.cytavel.vehicle.vb

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import com.cytavel.publicbundle.logger.Logger

object VBAudioManagerHelper {

    private const val TAG = "VBAudioFocusManager"
    private var audioManager: AudioManager? = null
    private var focusRequest: AudioFocusRequest? = null

    /**
     * Focus changes are only logged. Playback is not paused or ducked here.
     */
    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener {
        onAudioFocusChange(it)
    }

    fun init(context: Context) {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    }

    @Suppress("MagicNumber")
    private fun onAudioFocusChange(focusChange: Int) = when (focusChange) {
        AudioManager.AUDIOFOCUS_GAIN -> Logger.e(TAG, "audioFocusChangeListener-gain")
        AudioManager.AUDIOFOCUS_LOSS -> Logger.e(TAG, "audioFocusChangeListener-loss")
        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
        -> Logger.e(TAG, "audioFocusChangeListener-loss_transient or loss_transient_can_duck")
        else -> Unit
    }


    fun abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Built here too, so abandonFocus does not depend on requestFocus having run first.
            if (focusRequest == null) {
                focusRequest = AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setOnAudioFocusChangeListener(focusChangeListener)
                    .build()
            }
            focusRequest?.let { audioManager?.abandonAudioFocusRequest(it) }
        } else {
            @Suppress("DEPRECATION")
            audioManager?.abandonAudioFocus(focusChangeListener)
        }
    }

    fun requestFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest == null) {
                focusRequest = AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setOnAudioFocusChangeListener(focusChangeListener)
                    .build()
            }
            focusRequest?.let { audioManager?.requestAudioFocus(it) }
        } else {
            @Suppress("DEPRECATION")
            audioManager?.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
    }

    @Suppress("MagicNumber")
    fun isLowVolume(): Boolean {
        val current = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        val max = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
        // Low means under a tenth of the maximum. With a max of 15 the limit is 1.5, so volume 1
        // is low and volume 2 is not. A max of 0 gives false.
        return current < max * 0.1f
    }

}
