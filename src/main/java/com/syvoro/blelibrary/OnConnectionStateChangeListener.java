/*
 * Receives raw GATT connection state changes, with status and new state, from BleOperator.
 */
package com.syvoro.blelibrary;

import android.bluetooth.BluetoothGatt;

/**
 * 连接状态监听
 * @see #onConnectionStateChange(BluetoothGatt, int, int)
 */

public interface OnConnectionStateChangeListener {
  void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);
}
