/*
 * Plays the splash ad's video at its parent's full size, ignoring the video's aspect ratio. The
 * MediaPlayer handed over on prepare is kept so that the mute flag can be applied at any time. The
 * host calls initVideo first, and playback starts by itself once the video is prepared.
 */
package com.cytavel.advertbundle.splash.view

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView

/** The splash ad's video: fills its parent, starts once prepared, muted until switched on. */
class FullScreenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    VideoView(context, attrs, defStyleAttr) {

    interface VideoListener {
        fun onPrepared()
        fun onError()
        fun onCompletion()
    }

    private var videoListener: VideoListener? = null
    private var player: MediaPlayer? = null
    /**
     * True, so playback starts muted.
     */
    private var silent = true

    init {
        setOnPreparedListener {
            player = it
            applyVolume()
            videoListener?.onPrepared()
            start()
        }
        setOnErrorListener { _, _, _ ->
            videoListener?.onError()
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            true
        }
        setOnCompletionListener { videoListener?.onCompletion() }
    }

    fun setVideoListener(listener: VideoListener) {
        videoListener = listener
    }

    fun initVideo(uri: Uri) = setVideoURI(uri)

    fun playVideoStart(position: Int) {
        seekTo(position)
        start()
    }

    fun onPauseVideo() {
        if (isPlaying) pause()
    }

    fun onResumeVideo() {
        if (!isPlaying) start()
    }

    fun onStopVideo() {
        // Dropped before stopPlayback so that later volume changes no longer reach the released
        // player.
        player = null
        stopPlayback()
    }

    /** Mutes the sound. */
    fun silentSwitchOn() {
        silent = true
        applyVolume()
    }

    /** Turns the sound on. */
    fun silentSwitchOff() {
        silent = false
        applyVolume()
    }

    private fun applyVolume() {
        val volume = if (silent) 0f else 1f
        // Before prepare the player is null, so the flag is only stored and then applied in the
        // prepared listener.
        player?.setVolume(volume, volume)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A default size of 0 ignores the video's own dimensions, so the view takes whatever size
        // its parent allows.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
    }
}
