/*
 * Parameters of one connect request to a lock: the context to connect with, the device, a timeout
 * in seconds and whether to use auto-connect. All are set once in the constructor and only read
 * afterwards.
 */
package com.syvoro.blelibrary.newble.dto;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class ConnectTO {

    private Context context;

    private BluetoothDevice device;         // 要连接的锁

    private long timeoutSecond;             // 连接超时，单位秒

    private boolean autoConnect;            // 是否以自动连接方式连接

    public ConnectTO(Context context, BluetoothDevice device, long timeoutSecond, boolean autoConnect) {
        this.context = context;
        this.device = device;
        this.timeoutSecond = timeoutSecond;
        this.autoConnect = autoConnect;
    }

    public Context getContext() {
        return context;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public long getTimeoutSecond() {
        return timeoutSecond;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }
}
