package com.cytavel.hiubt.utils;

import android.content.Context;

/**
 * Network state, as the UBT logs record it.
 */
public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        return context != null && getNetworkType(context) != 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * 0 none, 1 wifi, 2 ethernet, 3 2G, 4 3G, 5 4G, 6 other mobile, 7 5G.
     */
    public static int getNetworkType(Context context) {
        return com.talrelia.ckubt.utils.NetworkUtil.getNetworkType(context);
    }

    public static String getNetWorkTypeString(Context context) {
        return com.talrelia.ckubt.utils.NetworkUtil.getNetWorkTypeString(context);
    }
}
