/*
 * Plays one audio URL at a time through MediaPlayer and, when no wired headset is plugged in,
 * listens to the proximity sensor to move playback between the loudspeaker and the earpiece.
 * play() first tears down any earlier session through release(). It then fetches the system
 * services, registers the sensor, requests focus, prepares synchronously and starts.
 * onSensorChanged rebuilds the shared mediaPlayer on a different stream whenever the reading
 * crosses between near and far, using the audioManager and sourceUrl fields that play() stored.
 * release() ends a session and runs on completion, on error, on a failed play() or on the owner's
 * ON_DESTROY.
 */
package com.cytavel.vehicle.vb

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.PowerManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.publicbundle.logger.Logger

class VBVoicePlayer(private val context: Context): SensorEventListener,
    LifecycleObserver {
    private var mediaPlayer: MediaPlayer? = null
    private var audioManager: AudioManager? = null
    private var sensorManager: SensorManager? = null
    private var powerManager: PowerManager?=null
    private var wakeLock: PowerManager.WakeLock?=null
    private var sensor: Sensor? = null
    private var sourceUrl: String? = null
    /**
     * Stream used by play(); a null argument passed to play() falls back to STREAM_MUSIC.
     */
    private var streamType:Int = AudioManager.STREAM_MUSIC
    private fun releasePlayer() {
        try {
            mediaPlayer?.stop()
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Focus is abandoned outside the try, so it is handed back even when tearing down the
        // player throws.
        VBAudioManagerHelper.abandonFocus()
    }
    private fun unregisterSensor() {
        // Normal mode and the speaker are restored only when a sensor session existed and the
        // sensor had switched to communication mode. A plain music session leaves the audio mode
        // alone.
        if (sensorManager != null && audioManager?.mode == AudioManager.MODE_IN_COMMUNICATION) {
            audioManager?.mode = AudioManager.MODE_NORMAL
            audioManager?.isSpeakerphoneOn = true
        }
        releaseWakeLock()
        sensorManager?.unregisterListener(this)
        // Once the managers are nulled, a late onSensorChanged finds null references and its
        // null-checked calls do nothing.
        sensorManager = null
        sensor = null
        powerManager = null
        audioManager = null
        wakeLock = null
    }

    fun release() {
        releasePlayer()
        unregisterSensor()
    }
    /**
     * Both callbacks run after release(), so a caller can start a new play() from inside them.
     * With a null or empty url no data source is set, prepare() throws, and the catch reports
     * onError.
     */
    fun play(streamType:Int?=AudioManager.STREAM_MUSIC,url: String? = null, onComplete: (() -> Unit)? = null
             ,onError: (() -> Unit)? = null) {
        try {
            this.streamType = streamType?: AudioManager.STREAM_MUSIC
            // Releasing first drops any earlier player and sensor registration, so two sessions
            // never overlap.
            release()
            powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // With a wired headset no sensor is registered and sensorManager stays null for this
            // session.
            if(!audioManager!!.isWiredHeadsetOn){
                sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                sensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)
                sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
            }
            VBAudioManagerHelper.init(context)
            VBAudioManagerHelper.requestFocus()
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setOnErrorListener { _, _, _ ->
                release()
                onError?.invoke()
                // Returning false makes MediaPlayer follow up with the completion callback, so
                // onComplete can also run after onError.
                return@setOnErrorListener false
            }
            mediaPlayer?.setOnCompletionListener {
                release()
                onComplete?.invoke()
            }
            if(!url.isNullOrEmpty()){
                sourceUrl = url
                mediaPlayer?.setDataSource(url)
            }
            mediaPlayer?.setAudioStreamType(this.streamType)
            // prepare() blocks the calling thread until the source is ready, which for a remote
            // URL includes the network fetch.
            mediaPlayer?.prepare()
            mediaPlayer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
            release()
            onError?.invoke()
        }
    }

    private fun isPlaying(): Boolean {
        return mediaPlayer != null && mediaPlayer?.isPlaying == true
    }
    /**
     * Reports the position reached, or 0 when nothing was playing or reading the position threw.
     */
    private fun stopPlay(onStopped: ((Int) -> Unit?)? = null) {
        var playAt = 0
        if (isPlaying()) {
            try {
                playAt = mediaPlayer?.currentPosition?:0
                mediaPlayer?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        onStopped?.invoke(playAt)
        Logger.d(TAG,"stopPlay")
    }
    private fun acquireWakeLock(){
        try {
            // The lock is created once per session and reused by later near readings;
            // releaseWakeLock nulls it, so the next session builds a new one.
            if (wakeLock == null) {
                wakeLock = powerManager?.newWakeLock(0x00000020, TAG)
            }
            wakeLock?.acquire()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun releaseWakeLock(){
        try {
            // With reference counting off, a single release() drops the lock no matter how many
            // near readings acquired it.
            wakeLock?.setReferenceCounted(false)
            wakeLock?.release()
            wakeLock = null
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        release()
        Logger.d(TAG,"onDestroy")
    }

    /**
     * Rebuilds the current player on the voice-call stream and starts it as soon as asynchronous
     * preparation finishes. Unlike the far branch it keeps no seek position, so playback restarts
     * from the beginning.
     */
    private fun preparePlayback(){
        try {
            sourceUrl?.let {
                mediaPlayer?.reset()
                mediaPlayer?.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
                mediaPlayer?.setVolume(1f,1f)
                mediaPlayer?.setDataSource(it)
                mediaPlayer?.setOnPreparedListener { mp -> mp.start() }
                mediaPlayer?.prepareAsync()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    /**
     * Cleanup is tied to ON_DESTROY only when the context is a LifecycleOwner; any other context
     * must call release() itself.
     */
    init {
        if(context is LifecycleOwner){
            context.lifecycle.addObserver(this)
        }
    }
    // Proximity sensor: when near, route playback to the earpiece; when far, back to the speaker.
    override fun onSensorChanged(event: SensorEvent?) {
        // A missing event reads as 0 and counts as near; any positive value, for example 5.0,
        // takes the far branch.
        val distance  = event?.values?.get(0) ?: 0f
        try {
            if(isPlaying()&&sourceUrl!=null) {
                if (distance > 0.0) {
                    // These early returns stop repeated readings in the same state from rebuilding
                    // the player again and again.
                    if(audioManager?.mode == AudioManager.MODE_NORMAL) return
                    audioManager?.mode = AudioManager.MODE_NORMAL
                    audioManager?.isSpeakerphoneOn = true
                    // The position is captured before reset so the prepared listener can seek
                    // back, and start waits for the seek to complete.
                    val currentPosition = mediaPlayer?.currentPosition?:0
                    mediaPlayer?.reset()
                    mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    mediaPlayer?.setVolume(1f,1f)
                    mediaPlayer?.setDataSource(sourceUrl!!)
                    mediaPlayer?.setOnPreparedListener { mp -> mp.seekTo(currentPosition)}
                    mediaPlayer?.setOnSeekCompleteListener { mp->mp.start() }
                    mediaPlayer?.prepareAsync()
                } else {
                    acquireWakeLock()
                    if(audioManager?.mode == AudioManager.MODE_IN_COMMUNICATION) return
                    audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
                    audioManager?.isSpeakerphoneOn = false
                    preparePlayback()
                    return
                }
                // Reached only after switching back to the speaker; the near branch returns
                // earlier and keeps its wake lock held.
                releaseWakeLock()
            }else {
                // When nothing is playing, a far reading still restores normal mode and the
                // speaker and drops the wake lock.
                if(distance>0.0){
                    if(audioManager?.mode == AudioManager.MODE_NORMAL) return
                    audioManager?.mode = AudioManager.MODE_NORMAL
                    audioManager?.isSpeakerphoneOn = true
                    releaseWakeLock()
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "VBVoicePlayer"
    }
}
