package com.cytavel.imcallbundle.headset

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioManager

object BluetoothUtil {
    /** A headset profile is connected to the default adapter (false without Bluetooth or its permission). */
    @JvmStatic
    fun isBluetoothHeadsetConnected(): Boolean = try {
        BluetoothAdapter.getDefaultAdapter()?.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
    } catch (e: SecurityException) {
        false
    }

    /** Audio already goes to a Bluetooth device. */
    @JvmStatic
    fun isBluetoothHeadsetConnected(context: Context): Boolean {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        @Suppress("DEPRECATION")
        return audio.isBluetoothScoOn || audio.isBluetoothA2dpOn
    }

    /** Sends the call's audio to the Bluetooth headset instead of the earpiece or speaker. */
    @JvmStatic
    fun setBluetoothAudioRoute(context: Context) {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        audio.isSpeakerphoneOn = false
        @Suppress("DEPRECATION")
        audio.startBluetoothSco()
        @Suppress("DEPRECATION")
        audio.isBluetoothScoOn = true
    }
}
