package com.syvoro.blelibrary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * android ble help function
 */

public class BleUtil {

    /**
     * Identifies a device with BLE.
     */
    private static final String FEATURE_BLUETOOTH_LE = "android.hardware.bluetooth_le";

    /**
     * Returns whether a device has the {@link #FEATURE_BLUETOOTH_LE} feature.
     * 判断设备是够具有BLE。
     * 注意：如果有这个功能，需要确保BLE是打开的
     */
    public static boolean hasBLESupport(Context c) {
        // Use this check to determine whether BLE is supported on the device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The BLE APIs arrived with API 18 (JELLY_BEAN_MR2), so older releases report no
            // support.
            return false;
        }
        PackageManager packageManager = c.getApplicationContext()
                                         .getPackageManager();
        // Having the feature does not mean Bluetooth is switched on.
        if (!packageManager.hasSystemFeature(FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        return true;
    }
}
