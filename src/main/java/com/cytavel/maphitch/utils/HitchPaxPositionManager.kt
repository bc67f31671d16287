/*
 * Exposes the polling base class's protected position and lost-flag LiveData to observers tied to
 * their own lifecycle. The loop itself runs through the inherited startLoop and stopLoop.
 */
package com.cytavel.maphitch.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.cytavel.mapcommon.net.model.VehicleUserPositionRes
import com.cytavel.mapcommon.util.VehicleUserPositionManager

/** A hitch passenger's position, polled for the driver's navigation map. */
class HitchPaxPositionManager(owner: LifecycleOwner, intervalMs: Long) : VehicleUserPositionManager(owner, intervalMs) {
    fun observeUserPosition(owner: LifecycleOwner, observer: Observer<VehicleUserPositionRes>) =
        position.observe(owner, observer)

    fun observePositionLost(owner: LifecycleOwner, observer: Observer<Boolean>) =
        positionLost.observe(owner, observer)
}
