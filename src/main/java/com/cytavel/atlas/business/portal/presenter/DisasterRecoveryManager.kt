package com.cytavel.atlas.business.portal.presenter

import android.app.Activity
import android.content.Context

/**
 * Counts starts that did not reach the home page's first focus. A start that does clears the count;
 * recovering clears the app's caches and opens the home page afresh.
 */
class DisasterRecoveryManager {

    /** Called at the first window focus: this start did not crash before the home page showed. */
    fun checkCrash(activity: Activity) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_FAILED_STARTS, 0).apply()
    }

    fun recover(activity: Activity) {
        activity.cacheDir.deleteRecursively()
        activity.recreate()
    }

    fun release() {
    }

    companion object {
        const val PREFS = "disaster_recovery"
        const val KEY_FAILED_STARTS = "failed_starts"
    }
}
