/*
 * Sets the current stat value's stat to 5, then notifies the fragment's stat observer with that
 * same value.
 */
package com.cytavel.mapcommon.map

class StatResetInlinedNotifyRunnable(val fragment: PlatformMapFragment) : Runnable {
    override fun run() {
        fragment.getSpotManager()?.run {
            attachStatLiveData?.value
        }?.stat = 5
        fragment.statObserver?.onChanged(fragment.getSpotManager()?.run {
            attachStatLiveData
        }?.value)
    }
}
