package com.cytavel.mapbundle.util;

import android.os.SystemClock;

/**
 * Touch throttling for the map.
 */
public class UiUtils {
    private static final long TOUCH_INTERVAL_MS = 300;
    private static long lastTouchTime;

    /**
     * True for the first touch and then at most once per 300 ms.
     */
    public static boolean shouldHandleTouch() {
        long now = SystemClock.elapsedRealtime();
        if (lastTouchTime != 0 && now - lastTouchTime < TOUCH_INTERVAL_MS) {
            return false;
        }
        lastTouchTime = now;
        return true;
    }
}
