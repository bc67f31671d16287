/*
 * Top-level helpers that read the Bluetooth adapter through SystemUtils and BLE support through
 * BleUtil; BluetoothManager.isBluetoothAvailable combines them.
 */
package com.cytavel.platform.scan.v2.booltooth

import android.content.Context

import com.cytavel.publicbundle.utils.SystemUtils
import com.syvoro.blelibrary.BleUtil

/**
 * Supported needs both BLE support and a non-null adapter.
 */
fun isBluetoothSupported(context: Context?): Boolean {
    val bluetoothAdapter = SystemUtils.getBluetoothAdapter(context)
    return (BleUtil.hasBLESupport(context) && bluetoothAdapter != null)
}

/**
 * A null adapter reads as disabled, so this is false on devices without Bluetooth.
 */
fun isBluetoothEnabled(context: Context?): Boolean {
    return SystemUtils.getBluetoothAdapter(context)?.isEnabled ?: false
}

/**
 * Unlike isBluetoothAvailable, an unsupported device is never ready.
 */
fun isBluetoothReady(context: Context): Boolean {
    return isBluetoothSupported(context) && isBluetoothEnabled(context)
}

val Context.isBluetoothEnable: Boolean
    get() = isBluetoothEnabled(this)

/** Location services (any provider) are on. */
val Context.isLocationEnable: Boolean
    get() = (getSystemService(Context.LOCATION_SERVICE) as? android.location.LocationManager)
        ?.let { it.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) ||
            it.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) } ?: false
