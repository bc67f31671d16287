/*
 * Gives scan feedback as a short beep and a vibration, and can watch the light sensor to ask a
 * listener to switch a light on in the dark. start stores the listener, allows sound only in
 * normal ringer mode, prepares the player once and registers or unregisters the sensor. stop
 * unregisters the sensor and releases the player, so the next start or init builds a fresh one. A
 * completed beep rewinds to zero so the next start replays it from the beginning. Once
 * lightHandled is set, nothing here clears it.
 */
package com.cytavel.helloscan.manager

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import com.cytavel.helloscan.tracker.trackEvent
import com.cytavel.majia.R

class ScanEcho : SensorEventListener{

    private var mediaPlayer :MediaPlayer?= null

    private var soundEnabled :Boolean= false

    private var vibrationEnabled :Boolean= true

    private var sensorManager :SensorManager?= null

    private val beepResId: Int =R.raw.scan_beep

    private var listener :ScanEchoListener?= null

    private var lightHandled = false

    private var lightThreshold = 10


    private fun resolveSoundEnabled(context:Context, userChoice:Boolean){
        val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Silent or vibrate ringer mode turns sound off even when userChoice is true; without an
        // AudioManager the user's choice alone decides.
        soundEnabled = if (audioManager != null) { audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL && userChoice } else { userChoice }
    }

    private fun setVibrationEnabled(enabled: Boolean) {
        this.vibrationEnabled = enabled
    }

    private fun preparePlayer(context: Context) {
        // Returning early lets repeated start or init calls reuse one prepared player; with sound
        // off no player is made, so later start() calls on it are skipped.
        if (!soundEnabled || mediaPlayer != null){
            return
        }
        (context as? Activity)?.volumeControlStream = AudioManager.STREAM_MUSIC
        mediaPlayer = MediaPlayer().apply {
            setAudioStreamType(AudioManager.STREAM_MUSIC)
            setOnCompletionListener(completionListener)
        }
        val afd = context.resources.openRawResourceFd(getBeepResId(context))
        try {
            mediaPlayer?.apply {
                setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
                setVolume(beepVolume, beepVolume)
                prepare()
            }
        } catch (e: Exception) {
            // Any failure while loading leaves mediaPlayer null, so later feedback calls vibrate
            // but stay silent.
            mediaPlayer?.release()
            try { afd.close() } catch (ignored: Exception) { }
            mediaPlayer = null
        }
    }

    private val completionListener = MediaPlayer.OnCompletionListener { rewindPlayer(it) }


    private fun updateSensorListening(context:Context, listening:Boolean){
        if (listening){
            registerSensor(context)
        }else{
            unregisterSensor()
        }
    }

    private fun getBeepResId(context:Context): Int {
        return try {
            // The resource is opened and closed only to check that it can be read.
            context.resources.openRawResource(beepResId).close()
            beepResId
        } catch (e: Exception) {
            e.printStackTrace()
            R.raw.scan_beep
        }
    }

    private fun unregisterSensor(){
        sensorManager?.unregisterListener(this)
    }

    private fun registerSensor(context:Context){
        val sensor = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val light = sensor.getDefaultSensor(Sensor.TYPE_LIGHT)
        sensor.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL)
        // Kept so unregisterSensor can remove this listener; before any registration it is null
        // and unregistering does nothing.
        sensorManager = sensor
    }

    // Once marked while the light is off, the light sensor no longer switches the light on
    fun markLightHandled() {
        if (lightHandled) return
        // With no listener the light counts as off, so marking takes effect.
        val isLightOn = listener?.isLightOn() ?: false
        if (!isLightOn) {
            lightHandled = true
        }
    }

    fun setLightThreshold(threshold: Int) {
        this.lightThreshold = threshold
    }

    fun playFeedback(context: Context){
        if (soundEnabled) mediaPlayer?.start()
        if (vibrationEnabled) {
            val vibrator = context.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(vibrateDurationMs)
        }
    }

    /** Prepares the beep alone, for callers that only give feedback (no light sensor). */
    fun init(context: Context) {
        resolveSoundEnabled(context, userChoice = true)
        preparePlayer(context)
    }

    /**
     * Unlike playFeedback, this always vibrates, ignoring vibrationEnabled, and uses the caller's
     * duration, such as VIBRATE_DURATION_STRONG for 500 ms.
     */
    fun playBeepSoundAndVibrate(context: Context, vibrateDurationMs: Long) {
        if (soundEnabled) mediaPlayer?.start()
        val vibrator = context.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(vibrateDurationMs)
    }

    fun start(context:Context, echoListener: ScanEchoListener, enableSensor:Boolean){
        listener = echoListener
        setVibrationEnabled(enabled = true)
        resolveSoundEnabled(context, userChoice =  true)
        preparePlayer(context)
        updateSensorListening(context, enableSensor)
    }

    fun stop(){
        unregisterSensor()
        mediaPlayer?.release()
        mediaPlayer = null
    }



    override fun onSensorChanged(event: SensorEvent) {
        try {
            val lux = event.values[0]
            val isLightOn = listener?.isLightOn() ?: false
            // With the threshold at 10, a reading of 8 lux while the light is off and not yet
            // handled asks for the light; 12 lux does nothing. This path never switches the light
            // off.
            if (!lightHandled && !isLightOn && lux <= lightThreshold) {
                listener?.toggleLight(true)
            }
        } catch (e: Exception) {
            // Errors from the listener or the event are reported as a tracking event so the sensor
            // callback does not throw.
            trackEvent("lightChangeError", e.message)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }



    companion object {
        /**
         * Applied to both left and right channels of the beep.
         */
        private const val beepVolume = 0.1f
        private const val vibrateDurationMs = 200L
        /** A weak buzz tells a code was taken; a strong one that it could not be used. */
        const val VIBRATE_DURATION_WEAK = 200L
        const val VIBRATE_DURATION_STRONG = 500L
        private fun rewindPlayer(player: MediaPlayer) = player.seekTo(0)
    }
}
