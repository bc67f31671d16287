/*
 * Checks PoiMapManager's signed reverse geocode against the gateway, with EcoPayPhoneActions
 * loaded through SignedInGateway. The poiLbsSecrets entry pairs the app key with the secret the
 * gateway accepts, and lbsAddresses lists the known points. A point the gateway doesn't know gives
 * null. A request signed with a secret that no longer matches also gives null. The test ends by
 * checking which error codes count as retryable.
 */
package com.cytavel.middle

import com.cytavel.backend.EcoPayPhoneActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.middle.poi_bundle.manager.PoiMapManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PoiMapManagerTest {
    @get:Rule
    val gateway = SignedInGateway { EcoPayPhoneActions.load() }
    private val state get() = gateway.standIn.state

    @Test
    fun signedReverseGeocodeReadsPoiLocationsLongitudeFirst() = runBlocking {
        // The key and secret pair the gateway accepts for signed requests.
        state["poiLbsSecrets"] = mapOf("YOUR_MAP_APP_KEY" to "YOUR_MAP_APP_SECRET")
        state["lbsAddresses"] = listOf(mapOf("lat" to 30.25, "lng" to 120.15, "formattedAddress" to "West Lake Road",
            "addressComponent" to mapOf("cityCode" to "0571", "city" to "Hangzhou"),
            "pois" to listOf(mapOf("id" to "p1", "location" to "120.16,30.26", "name" to "Gate", "address" to "1 Road"))))
        // Arguments go longitude first, then latitude.
        val result = PoiMapManager.getRegeoCodeResult(120.15, 30.25)!!
        val address = result.regeocodeAddress
        assertEquals("West Lake Road", address.formatAddress)
        assertEquals("0571", address.cityCode)
        // Worked case: 120.16,30.26 is read back as latitude 30.26 and longitude 120.16.
        assertEquals(30.26, address.pois[0].latLonPoint.latitude, 1e-9)
        assertEquals(120.16, address.pois[0].latLonPoint.longitude, 1e-9)
        assertNull(PoiMapManager.getRegeoCodeResult(121.0, 31.0)) // nothing there

        // Once the gateway's secret changes, the signature no longer matches and the same point
        // gives null.
        state["poiLbsSecrets"] = mapOf("YOUR_MAP_APP_KEY" to "another secret")
        assertNull(PoiMapManager.getRegeoCodeResult(120.15, 30.25))
        assertTrue(PoiMapManager.isRetryErrorCode(1800))
        assertFalse(PoiMapManager.isRetryErrorCode(10000))
    }
}
