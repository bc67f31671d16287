/*
 * Checks that HybridDriverAuthService, once initialised through the router and bound to an
 * activity, finds the app's DriverAuthMethodServiceImpl with its
 * DriverAuthCommonMethodImplForAlnoVel. It also checks that the page's setStorageValue call stores
 * spValue under spKey in DriverAuthSpUtils' store for that activity.
 */
package com.alnovel.business.router

import android.app.Activity
import com.alnovel.business.utils.DriverAuthSpUtils
import com.carkey.hybrid.JsCallProto
import com.cytavel.atlas.config.DriverAuthCommonMethodImplForAlnoVel
import com.cytavel.driverauthmethod.hybrid.HybridDriverAuthService
import com.cytavel.router.HelloRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DriverAuthBusinessServiceTest {
    /** The H5 bridge finds the driver-auth methods through the router; setStorageValue stores the page's value. */
    @Test
    fun bridgeReachesDriverAuthMethodsThroughTheRouter() {
        // The router is set up before bind, as the service lookup goes through it.
        HelloRouter.init()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bridge = HybridDriverAuthService()
        bridge.bind(activity, null)
        val service = bridge.getAuthService() as DriverAuthMethodServiceImpl
        assertTrue(service.commonMethod is DriverAuthCommonMethodImplForAlnoVel)

        bridge.setStorageValue(JsCallProto().apply { model = """{"spKey":"authStep","spValue":"license"}""" })
        // Reading back through the activity's store shows that "license" was saved under
        // "authStep".
        assertEquals("license", DriverAuthSpUtils.getSpHandle(activity).getString("authStep"))
    }
}
