/*
 * Sets stat to 5 on the current stat value when one exists, then passes the live data's value to
 * the stat observer.
 */
package com.cytavel.mapcommon.map

class StatResetNotifyRunnable(
    val fragment: PlatformMapFragment
) : Runnable {
    override fun run() {
        val value = fragment.getSpotManager()?.run {
            attachStatLiveData?.value
        }
        value?.stat = 5
        fragment.statObserver?.onChanged(fragment.getSpotManager()?.run {
            attachStatLiveData?.value
        })
    }
}
