/*
 * Carries the result of a connect request: the GATT object used for later reads and writes, plus a
 * success, failure or timeout status.
 */
package com.syvoro.blelibrary.newble.dto;

import android.bluetooth.BluetoothGatt;

public class ConnectRetTO {

    public enum Status {
        SUCCESS,    // 连接成功
        FAILURE,    // 连接失败
        TIMEOUT,    // 连接超时
    }

    private BluetoothGatt gatt;         // gatt连接对象，用以之后的操作(读写等)

    private Status status;              // 连接状态

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public Status getStatus() {
        return this.status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Only BluetoothGatt.GATT_SUCCESS maps to SUCCESS and any other code maps to FAILURE, so
     * TIMEOUT never comes from here; the result is returned, not stored.
     */
    public Status convertStatusGatt(int statusGatt) {
        return statusGatt == BluetoothGatt.GATT_SUCCESS ?
                Status.SUCCESS : Status.FAILURE;
    }
}
