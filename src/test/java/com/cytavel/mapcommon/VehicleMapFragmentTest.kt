/*
 * Checks that VehicleMapFragment keeps its default map type 1 and business id -1 when its
 * arguments carry neither, here only a "from" entry.
 */
package com.cytavel.mapcommon

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.vehiclemap.base.IVehicleMapDelegate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VehicleMapFragmentTest {
    class Probe : VehicleMapFragment() {
        var made: Pair<Int, Int>? = null
        /**
         * Records the requested type together with mapBusinessId as it stands at that moment,
         * after the arguments have been read.
         */
        override fun createMapDelegate(mapType: Int): IVehicleMapDelegate =
            super.createMapDelegate(mapType).also { made = mapType to mapBusinessId }
    }

    @Test
    fun argumentsWithoutMapTypeOrBusinessKeepTheDefaults() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Probe().apply { arguments = Bundle().apply { putString("from", "home") } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals(1 to -1, fragment.made)
    }
}
