/*
 * Reports a found device together with a command id, or a scan error code.
 */
package com.syvoro.blelibrary;

import android.bluetooth.BluetoothDevice;

public interface SearchBikeCallback {
  int ERR_CODE_ON_SCANNING = 10;
  int ERR_CODE_TIMEOUT = 11;

  void onBikeFound(String cmdId, BluetoothDevice device);

  void onError(int errorCode);
}
