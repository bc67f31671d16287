/*
 * A one-shot location callback that hands a fix to every coroutine waiting in the fragment's
 * continuation list. It then stops location updates by removing itself and the fragment's fail
 * listener and calling stopLocation under the fragment's class name.
 */
package com.cytavel.maphitch

import android.location.Location
import com.amap.api.location.AMapLocation
import com.amap.api.maps.LocationSource
import com.cytavel.mapbundle.LocationManager
import kotlin.coroutines.resume

class OrderLocationChangedListener(private val fragment: HitchDriverOrderDetailMapFragment)
    : LocationSource.OnLocationChangedListener {

    override fun onLocationChanged(location: Location?) {

        // A location that is not an AMapLocation resumes the waiters with null, and null list
        // entries are skipped.
        fragment.readContinuationList().forEach {
            val amapLocation = location as? AMapLocation
            it?.resume(amapLocation)
        }
        // The list is cleared because resuming the same continuation a second time would throw.
        fragment.readContinuationList().clear()
        LocationManager.getInstance().removeLocationChangedListener(this)
        LocationManager.getInstance().removeLocationFailListener(fragment.readOnLocationFailListener())
        LocationManager.getInstance().stopLocation(HitchDriverOrderDetailMapFragment::class.java.simpleName)
    }
}
