package com.cytavel.atlas.application

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.backend.GatewayStandIn
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.IModule
import com.google.android.material.tabs.TabLayout
import com.rentatix.sinan.engine.SNTemplateManager
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The README's start: the manifest's Application, then PortalActivity, with a screenshot of each screen in target/. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() {
        System.clearProperty("cytavel.gateway.url")
        standIn.stop()
    }

    private fun screenshot(view: View, name: String) {
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    @Test
    fun theAppStartsAsksForPrivacyConsentAndAgreeingReachesTheTabPage() {
        System.setProperty("cytavel.gateway.url", standIn.url)
        // The start ran the task graph: the router is up and the database is open.
        assertNotNull(HelloRouter.getServices(IModule::class.java))
        // ... and the survey engine has its gateway client.
        assertNotNull(SNTemplateManager.instance)
        val portal = Robolectric.buildActivity(PortalActivity::class.java).setup().get()
        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide.isShowing)
        screenshot(guide.window!!.decorView, "1-privacy")
        guide.findViewById<View>(R.id.finish_tv).performClick()

        waitFor { portal.findViewById<TabLayout>(R.id.tabMainNew)?.tabCount == 1 }
        val tabs = portal.findViewById<TabLayout>(R.id.tabMainNew)
        assertEquals("悠途拼车", tabs.getTabAt(0)!!.text.toString())
        screenshot(portal.window.decorView, "2-tabs")
    }
}
