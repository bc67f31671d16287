/*
 * Writes debug messages to Logcat under one tag, only while Engine.debugEnabled is set.
 */
package cn.com.raldato.spdbpay;

import android.util.Log;

class PayLog {

    static void debugLog(String str) {
        if (Engine.debugEnabled) {
            Log.d("SPDBPAY", str);
        }
    }
}
