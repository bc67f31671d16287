package com.cytavel.atlas.application

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.work.Data
import androidx.work.WorkManager
import com.cytavel.ads.download.HBDownloadManager
import com.cytavel.ads.widget.splash.worker.HBSplashLoadDataWorker
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.backend.GatewayStandIn
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.IModule
import com.google.android.material.tabs.TabLayout
import com.rentatix.sinan.engine.SNTemplateManager
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        standIn.state["ecoDriverTabSwitch"] = true
        // The home permissions were explained before, so the tab page asks for them at once; with location refused it
        // loads the tabs.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_hello_bike_app", 0).edit()
            .putBoolean("home_isHasShowPermission", true).commit()
        // The start ran the task graph: the router is up and the database is open.
        assertNotNull(HelloRouter.getServices(IModule::class.java))
        // ... and the survey engine has its gateway client.
        assertNotNull(SNTemplateManager.instance)
        // ... and the manifest's USER_AGENT_APP_KEY and version went into the web pages' user agent.
        assertEquals("; app=majia; version=1.0.0", AppUtils.getUserAgentSuffix(RuntimeEnvironment.getApplication()))
        val portal = Robolectric.buildActivity(PortalActivity::class.java).setup().get()
        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide.isShowing)
        screenshot(guide.window!!.decorView, "1-privacy")
        guide.findViewById<View>(R.id.finish_tv).performClick()

        // The gateway's tab config turns the ride tab on, and the first tab is renamed beside it.
        waitFor { portal.findViewById<TabLayout>(R.id.tabMainNew)?.tabCount == 2 }
        val tabs = portal.findViewById<TabLayout>(R.id.tabMainNew)
        assertEquals(listOf("顺风车", "打车"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        screenshot(portal.window.decorView, "2-tabs")

        // The first back press only warns; a second within 3000 ms moves the task back.
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        portal.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertFalse(shadowOf(portal).isTaskMovedToBack)
        portal.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(shadowOf(portal).isTaskMovedToBack)

        // The pages that go home open the tab page by its route.
        shadowOf(portal).clearNextStartedActivities()
        HelloRouter.build(portal, "/app/home").start()
        assertEquals(PortalActivity::class.java.name, shadowOf(portal).nextStartedActivity.component!!.className)
    }

    @Test
    fun workQueuedAfterTheStartRuns() {
        System.setProperty("cytavel.gateway.url", standIn.url)
        // The start set up WorkManager (Advert.init); the ads' download queue runs its worker to the end. WorkManager
        // runs work only in the app's default process, which Robolectric's application info leaves unnamed.
        RuntimeEnvironment.getApplication().applicationInfo.processName = RuntimeEnvironment.getApplication().packageName
        HBDownloadManager.startWorker(Data.EMPTY, HBSplashLoadDataWorker::class.java)
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        waitFor { work.getWorkInfosForUniqueWork(HBSplashLoadDataWorker::class.java.name).get().single().state.isFinished }
    }
}
