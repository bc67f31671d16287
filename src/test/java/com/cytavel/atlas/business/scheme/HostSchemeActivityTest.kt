/*
 * Checks how HostSchemeActivity handles a link in two cases. Before the portal has launched it
 * restarts PortalActivity with the link. createRouteIntent builds the intent that a portal already
 * running receives. The first test depends on PortalPresenterImpl.launched being false. The last
 * test runs the full application so that a set-up PortalActivity can take the route intent through
 * newIntent.
 */
package com.cytavel.atlas.business.scheme

import android.content.Intent
import android.net.Uri
import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.atlas.business.portal.presenter.PortalPresenterImpl
import com.cytavel.platform.scan.v2.NewPlatformScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class HostSchemeActivityTest {

    @Test
    fun aLinkBeforeThePortalHasStartedLaunchesTheAppWithTheLinkAsSchemePath() {
        // With launched false, the scheme activity starts PortalActivity with the whole link under
        // schemePath and finishes itself.
        PortalPresenterImpl.launched = false
        val link = "cytavel://cytavel.com/main?businessType=2"
        val activity = Robolectric.buildActivity(HostSchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            .setup().get()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PortalActivity::class.java.name, started.component?.className)
        assertEquals(link, started.getStringExtra("schemePath"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theMainRouteCarriesTheBusinessTypeToTheReusedPortal() {
        // Only built, not set up, so createRouteIntent is called on its own, outside the
        // activity's lifecycle.
        val activity = Robolectric.buildActivity(HostSchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("cytavel://cytavel.com/main?businessType=2"))).get()
        val intent = activity.createRouteIntent("/main", "push")!!
        // For /main, the route intent copies businessType 2 from the link's query and the ad
        // source passed in.
        assertEquals("2", intent.getStringExtra("businessType"))
        assertEquals("push", intent.getStringExtra("adSource"))
        // A bitwise test, since other flags may be set alongside FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    @Config(application = CytaVelApplication::class)
    fun aScanLinkReachingTheRunningPortalOpensTheScanScreenWithItsAdSource() {
        // The portal is set up first, so the route intent arrives through newIntent as to a
        // running portal; the /scan_qr route then starts NewPlatformScanActivity with adSource
        // push.
        val portal = Robolectric.buildActivity(PortalActivity::class.java).setup()
        val scheme = Robolectric.buildActivity(HostSchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("cytavel://cytavel.com/scan_qr"))).get()
        portal.newIntent(scheme.createRouteIntent("/scan_qr", "push")!!)
        val started = shadowOf(portal.get()).nextStartedActivity
        assertEquals(NewPlatformScanActivity::class.java.name, started.component?.className)
        assertEquals("push", started.getStringExtra("adSource"))
    }
}
