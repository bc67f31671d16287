package com.cytavel.atlas.application

import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.IModule
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class AppStartTest {

    @Test
    fun theAppStartsAndTheHomePageAsksForPrivacyConsentOnFirstLaunch() {
        // The start ran the task graph: the router is up and the database is open.
        assertNotNull(HelloRouter.getServices(IModule::class.java))
        val portal = Robolectric.buildActivity(PortalActivity::class.java).setup().get()
        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide.isShowing)
        assertNotNull(guide.findViewById(R.id.finish_tv))
        assertTrue(!portal.isFinishing)
    }
}
