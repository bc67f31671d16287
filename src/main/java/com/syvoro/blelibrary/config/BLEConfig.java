/*
 * Holds the fixed GATT service, characteristic and descriptor UUIDs and the default timeouts for
 * device communication.
 */
package com.syvoro.blelibrary.config;

import java.util.UUID;

/**
 * READ_UUID and NOTIFY_UUID have the same value, so reads and notifications use one
 * characteristic. CLIENT_CONFIG_UUID is the standard 0x2902 descriptor that turns notifications on
 * or off. The scan default is 10000, and connect, send and read are 3500 each.
 */
public class BLEConfig {

    /**
     * 通信使用的Service UUID
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb");

    /**
     * 通信使用的写入UUID
     */
    public static final UUID WRITE_UUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");

    /**
     * 通信使用的读取UUID
     */
    public static final UUID READ_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");

    /**
     * 通信使用的通知UUID
     */
    public static final UUID NOTIFY_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");

    /**
     * 客户端特征配置描述符（开关通知）UUID
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 默认的蓝牙扫描超时
     */
    public static final long DEFAULT_BLE_SCAN_TIMEOUT = 10000;

    /**
     * 默认的蓝牙连接超时
     */
    public static final long DEFAULT_BLE_CONNECT_TIMEOUT = 3500;

    /**
     * 默认的蓝牙发送超时
     */
    public static final long DEFAULT_BLE_SEND_TIMEOUT = 3500;

    /**
     * 默认的蓝牙读取超时
     */
    public static final long DEFAULT_BLE_READ_TIMEOUT = 3500;
}
