/*
 * Plays a video Uri on a given Surface, looping, with at most one MediaPlayer alive at a time.
 * stop releases it.
 */
package com.cytavel.middle.securitycenter.video

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import com.cytavel.publicbundle.logger.Logger

/** Plays the recorded plate video on the screen's surface, looping, until stopped. */
class SCMediaPlayer(private val context: Context) {
    private var player: MediaPlayer? = null

    fun isPlaying(): Boolean = player?.isPlaying == true

    fun play(surface: Surface, uri: Uri) {
        // Releases any earlier player first, so calling play again replaces the video instead of
        // stacking players.
        stop()
        player = MediaPlayer().apply {
            try {
                setDataSource(context, uri)
                setSurface(surface)
                isLooping = true
                // Playback starts only once asynchronous preparation finishes.
                setOnPreparedListener { it.start() }
                prepareAsync()
            } catch (e: Exception) {
                Logger.e("SCMediaPlayer", "play failed: ${e.message}")
            }
        }
    }

    fun stop() {
        player?.let {
            try {
                // isPlaying and stop throw IllegalStateException in some player states; catching
                // it lets release still run.
                if (it.isPlaying) it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        player = null
    }
}
