package com.cytavel.platform.scan.v2.booltooth

import android.bluetooth.BluetoothAdapter

enum class ScanBluetoothState {
    STATE_OFF, STATE_TURNING_ON, STATE_ON, STATE_TURNING_OFF;

    companion object {
        @JvmStatic
        fun of(adapterState: Int): ScanBluetoothState? = when (adapterState) {
            BluetoothAdapter.STATE_OFF -> STATE_OFF
            BluetoothAdapter.STATE_TURNING_ON -> STATE_TURNING_ON
            BluetoothAdapter.STATE_ON -> STATE_ON
            BluetoothAdapter.STATE_TURNING_OFF -> STATE_TURNING_OFF
            else -> null
        }
    }
}
