/*
 * Opens a MediaPlayer only once both a video path and a surface exist. setVideoPath and
 * onSurfaceTextureAvailable each try to open it, and whichever runs second succeeds. playWhenReady
 * carries a start request made before preparation into the prepared listener. Losing the surface
 * frees the player but keeps the path, so a new surface reopens the same video.
 */
package com.alnovel.business.driverauth.camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

/** Plays one recorded video (looping) on a TextureView, through the system's MediaPlayer. */
class FixedTextureVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextureView(context, attrs), TextureView.SurfaceTextureListener {

    private var player: MediaPlayer? = null
    private var path: String? = null
    private var playWhenReady = false
    private var surface: Surface? = null

    init {
        surfaceTextureListener = this
    }

    fun setVideoPath(path: String) {
        // Frees the previous video's player and clears any pending start, so the new video waits
        // for start().
        release(true)
        this.path = path
        openPlayer()
    }

    fun start() {
        playWhenReady = true
        try { player?.start() } catch (e: IllegalStateException) { }
    }

    fun pause() {
        try { player?.pause() } catch (e: IllegalStateException) { }
    }

    /** Stops and frees the player; [clearTarget] also forgets the video (else setVideoPath is needed again anyway). */
    fun release(clearTarget: Boolean) {
        player?.release()
        player = null
        if (clearTarget) playWhenReady = false
    }

    private fun openPlayer() {
        val p = path ?: return
        val s = surface ?: return
        try {
            player = MediaPlayer()
            player?.apply {
                setDataSource(p)
                setSurface(s)
                isLooping = true
                // prepareAsync returns at once. Playback starts here only if start() ran
                // meanwhile, because start on an unprepared player throws, and that exception is
                // swallowed above.
                setOnPreparedListener { if (playWhenReady) it.start() }
                prepareAsync()
            }
        } catch (e: Exception) {
            release(false)
        }
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture)
        // A player that is still alive is kept. Otherwise a player is built now if a path is
        // already set.
        if (player == null) openPlayer()
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        release(false)
        surface?.release()
        surface = null
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
