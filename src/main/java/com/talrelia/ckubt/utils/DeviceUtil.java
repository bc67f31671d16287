package com.talrelia.ckubt.utils;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class DeviceUtil {

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
