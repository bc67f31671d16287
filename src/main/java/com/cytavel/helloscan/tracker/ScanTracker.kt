/*
 * Sends scan events to HiUBT under the category "helloscan", prefixing each name with "scan_".
 * ScanTracker times one session and adds focus, time alive and result cost to every event's
 * detail, so initTracker has to run before the other calls or "alive" counts from device boot.
 */
package com.cytavel.helloscan.tracker

import android.os.SystemClock
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.CustomUbtEvent

private const val CATEGORY = "helloscan"

/** Sends one scan event, with an optional detail. */
fun trackEvent(event: String, detail: String? = null) = send(event, detail)

private fun send(event: String, detail: String?) {
    HiUBT.getInstance().track(CustomUbtEvent("scan_$event", CATEGORY).putBusinessInfo("detail", detail ?: ""))
}

fun reportError(event: String, detail: String?) = trackEvent("error_$event", detail)

fun reportException(event: String, detail: String?) = trackEvent("exception_$event", detail)

/**
 * Follows one scan session: when scanning starts and how long until a result, sent with each event.
 */
class ScanTracker {
    private var createdAt = 0L
    private var scanStartAt = 0L
    private var resultCost = -1L
    private var hasFocus = false

    fun initTracker() {
        createdAt = SystemClock.elapsedRealtime()
        scanStartAt = 0L
        resultCost = -1L
    }

    fun markScanStart() {
        scanStartAt = SystemClock.elapsedRealtime()
    }

    fun markScanResult() {
        // Without markScanStart first, the cost stays -1 and is left out. For example, a start at
        // 1000 ms and a result at 1450 ms give cost=450.
        if (scanStartAt > 0) resultCost = SystemClock.elapsedRealtime() - scanStartAt
    }

    fun onWindowFocusChanged(focus: Boolean) {
        hasFocus = focus
    }

    fun trackEvent(event: String, detail: String? = null) {
        val cost = if (resultCost >= 0) ",cost=$resultCost" else ""
        // With detail "ok", focus true, 3000 ms alive and a cost of 450, the detail reads
        // "ok,focus=true,alive=3000,cost=450".
        send(event, "${detail ?: ""},focus=$hasFocus,alive=${SystemClock.elapsedRealtime() - createdAt}$cost")
    }

    fun release() {
        scanStartAt = 0L
        resultCost = -1L
    }
}
