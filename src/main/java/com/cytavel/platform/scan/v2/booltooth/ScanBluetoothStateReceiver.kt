package com.cytavel.platform.scan.v2.booltooth

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.util.concurrent.CopyOnWriteArrayList

/** Hands adapter state changes to its listeners; registered with the system only while it has any. */
class ScanBluetoothStateReceiver(private val application: Application) : BroadcastReceiver() {
    private val listeners = CopyOnWriteArrayList<(ScanBluetoothState) -> Unit>()

    fun addListener(listener: (ScanBluetoothState) -> Unit) {
        if (listeners.isEmpty()) application.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: (ScanBluetoothState) -> Unit) {
        if (listeners.remove(listener) && listeners.isEmpty()) application.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val state = ScanBluetoothState.of(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) ?: return
        listeners.forEach { it(state) }
    }
}
