package com.cytavel.platform.scan.v2.booltooth

/** What the scan page hears from BluetoothManager; each screen takes the events it needs. */
interface ScanBluetoothCallback {
    /** Bluetooth became usable (true) or the attempt to turn it on failed (false). */
    fun onBluetoothStateChanged(usable: Boolean) {}

    /** The user declined to turn Bluetooth on, or to grant its permission. */
    fun onBluetoothCancel() {}

    /** The "turn on Bluetooth" tips are about to show. */
    fun onTipsShow() {}

    /** The tips went away: nothing more is asked of the user. */
    fun onBluetoothIdle() {}
}
