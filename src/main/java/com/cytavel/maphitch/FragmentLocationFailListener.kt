/*
 * Reacts to a location failure by resuming every waiting continuation with null and then clearing
 * the set. It then detaches itself and the fragment's change listener and stops location under the
 * fragment's class name.
 */
package com.cytavel.maphitch

import com.cytavel.mapbundle.LocationManager
import kotlin.coroutines.resume

internal class FragmentLocationFailListener(val fragment: HitchDriverOrderMapFragment) : LocationManager.OnLocationFailListener {
    override fun onLocationFail(errCode: Int, message: String) {
        for (continuation in fragment.continuationSet) {
            continuation?.resume(null)
        }
        // Emptying the set after resuming keeps a later callback from resuming the same
        // continuation a second time.
        fragment.continuationSet.clear()
        LocationManager.getInstance().removeLocationFailListener(this)
        LocationManager.getInstance().removeLocationChangedListener(fragment.locationChangedListener)
        LocationManager.getInstance().stopLocation(HitchDriverOrderMapFragment::class.java.simpleName)
    }
}
