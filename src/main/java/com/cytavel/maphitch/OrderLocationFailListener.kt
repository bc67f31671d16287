/*
 * The failure counterpart of OrderLocationChangedListener: it resumes every waiting continuation
 * with null, clears the list, and unregisters both listeners before stopping location.
 */
package com.cytavel.maphitch

import com.cytavel.mapbundle.LocationManager
import kotlin.coroutines.resume

class OrderLocationFailListener (private val fragment: HitchDriverOrderDetailMapFragment):
    LocationManager.OnLocationFailListener {

    override fun onLocationFail(errorCode: Int, message: String) {

        // Waiters receive null instead of an exception, so a failed request reaches the caller as
        // a null result.
        fragment.readContinuationList().forEach {
            it?.resume(null)
        }
        fragment.readContinuationList().clear()
        LocationManager.getInstance().removeLocationFailListener(this)
        LocationManager.getInstance().removeLocationChangedListener(fragment.readOnLocationChangedListener())
        LocationManager.getInstance().stopLocation(HitchDriverOrderDetailMapFragment::class.java.simpleName)
    }
}
