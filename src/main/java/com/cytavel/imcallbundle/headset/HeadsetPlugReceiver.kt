/*
 * Turns wired-headset plug broadcasts and Bluetooth headset connection changes into one route
 * callback on a single settable listener. A wired plug reports its state extra. A Bluetooth
 * connect first moves call audio to the headset and then reports.
 */
package com.cytavel.imcallbundle.headset

import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Tells the call screen when a wired or Bluetooth headset comes or goes. */
class HeadsetPlugReceiver : BroadcastReceiver() {
    interface OnHeadsetPlugListener {
        /** isOn: a headset now carries the call; audioType: AUDIO_TYPE_WIRED or AUDIO_TYPE_BLUETOOTH. */
        fun onAudioRouteChanged(isOn: Boolean, audioType: Int)
    }

    private var listener: OnHeadsetPlugListener? = null

    fun setOnHeadsetPlugListener(listener: OnHeadsetPlugListener?) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // Only plug intents that carry a state extra are reported. State 1 counts as plugged
            // in; any other value counts as unplugged.
            Intent.ACTION_HEADSET_PLUG -> if (intent.hasExtra("state")) {
                listener?.onAudioRouteChanged(intent.getIntExtra("state", 0) == 1, AUDIO_TYPE_WIRED)
            }
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                // Intermediate Bluetooth states are ignored, so only connected and disconnected
                // reach the listener.
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    // Audio is routed before the callback, so the listener sees it already on the
                    // headset.
                    BluetoothUtil.setBluetoothAudioRoute(context)
                    listener?.onAudioRouteChanged(true, AUDIO_TYPE_BLUETOOTH)
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    listener?.onAudioRouteChanged(false, AUDIO_TYPE_BLUETOOTH)
                }
            }
        }
    }

    companion object {
        const val AUDIO_TYPE_WIRED = 0
        const val AUDIO_TYPE_BLUETOOTH = 1
    }
}
