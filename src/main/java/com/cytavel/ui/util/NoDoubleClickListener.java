package com.cytavel.ui.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes on a click only when the last one it passed on is at least
 * {@link #MIN_CLICK_INTERVAL_MS} ago; quicker repeats are dropped.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_INTERVAL_MS = 500;

    private long lastClickTime = -1;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onNoDoubleClick(v);
    }

    protected abstract void onNoDoubleClick(View v);
}
