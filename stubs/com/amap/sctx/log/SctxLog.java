// Stands in for AMap's SCTX SDK log: writes to android.util.Log when the first argument asks for it.
package com.amap.sctx.log;

import android.util.Log;

public final class SctxLog {
    private static final String TAG = "SCTX";

    public static void debug(boolean print, String msg, LogInfo info) {
        if (print) Log.d(TAG, info + " " + msg);
    }

    public static void info(boolean print, String msg, LogInfo info) {
        if (print) Log.i(TAG, info + " " + msg);
    }

    public static void log(boolean print, String msg, LogInfo info) {
        info(print, msg, info);
    }

    public static void warn(boolean print, String msg, LogInfo info) {
        if (print) Log.w(TAG, info + " " + msg);
    }

    public static void error(boolean print, String msg, LogInfo info, Throwable t) {
        if (print) Log.e(TAG, info + " " + msg, t);
    }
}
