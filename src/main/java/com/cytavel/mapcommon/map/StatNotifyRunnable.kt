/*
 * Pushes the spot manager's current stat value to the fragment's stat observer; that value may be
 * null.
 */
package com.cytavel.mapcommon.map

class StatNotifyRunnable(val fragment: PlatformMapFragment) : Runnable {
    override fun run() {
        fragment.statObserver?.onChanged(
            fragment.getSpotManager()?.run {
                attachStatLiveData?.value
            }
        )
    }
}
