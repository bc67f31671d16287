/*
 * Stamps the fragment's start time with the current wall-clock milliseconds.
 */
package com.cytavel.mapcommon.map

internal fun PlatformMapFragment.recordStartTime() {
    startTime = System.currentTimeMillis()
}
