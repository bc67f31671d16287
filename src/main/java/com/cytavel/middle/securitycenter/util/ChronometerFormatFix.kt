package com.cytavel.middle.securitycenter.util

import android.os.SystemClock
import android.widget.Chronometer
import java.util.Locale

/**
 * Shows a chronometer's elapsed time as "mm:ss" (a start 90 seconds ago shows 01:30), or
 * "HH:mm:ss" from one hour on; the platform's own text drops the leading zero of the minutes.
 */
class ChronometerFormatFix : Chronometer.OnChronometerTickListener {
    override fun onChronometerTick(chronometer: Chronometer) {
        val seconds = ((SystemClock.elapsedRealtime() - chronometer.base) / 1000).coerceAtLeast(0)
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        chronometer.text = if (h > 0) String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
