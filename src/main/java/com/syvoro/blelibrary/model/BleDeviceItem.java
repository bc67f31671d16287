package com.syvoro.blelibrary.model;

/**
 * A scanned lock: its advertised name, address and signal strength.
 */
public class BleDeviceItem {
    public final String name;
    public final String address;
    public final int rssi;

    public BleDeviceItem(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }
}
