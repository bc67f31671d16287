/*
 * Starts the app from PortalActivity against the gateway served by GatewayStandIn, which publishes
 * a higher version, and waits until the app starts HelloVersionUpdateActivity. That activity is
 * then built from the captured intent and must hold the fragment tagged "update_dialog". The
 * gateway address reaches the app through a system property, so tearDown clears it and stops the
 * server to keep later tests off this gateway.
 */
package com.cytavel.versionupdate

import android.content.Intent
import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.atlas.utils.PrivacyUtils
import com.cytavel.backend.AppVersionActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.waitUntil
import com.cytavel.versionupdate.view.activity.HelloVersionUpdateActivity
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class VersionCheckAtStartTest {
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() {
        System.clearProperty("cytavel.gateway.url")
        standIn.stop()
    }

    /** A newer version published on the gateway opens the update screen with its dialog once the tab page is ready. */
    @Test
    fun aNewerVersionOpensTheUpdateDialogFromTheStart() {
        AppVersionActions.load()
        // "99.0.0" is above any normal build version, so the check has to report an update.
        standIn.state["latestVersion"] = mapOf("version" to "99.0.0", "url" to "https://dl.example/majia-99.apk", "content" to "fixes")
        // Set before PortalActivity is built, so the app's gateway requests go to this server.
        System.setProperty("cytavel.gateway.url", standIn.url)
        // A returning user: consent and the permission explanation were given on an earlier launch.
        val app = RuntimeEnvironment.getApplication()
        PrivacyUtils.agreePrivacy(app)
        app.getSharedPreferences("sp_hello_bike_app", 0).edit().putBoolean("home_isHasShowPermission", true).commit()
        // Building PortalActivity only starts the flow; the update check finishes later, which is
        // why the intent is awaited below.
        Robolectric.buildActivity(PortalActivity::class.java).setup()

        val started = mutableListOf<Intent>()
        val isUpdate = { intent: Intent -> intent.component?.className == HelloVersionUpdateActivity::class.java.name }
        // Each pass drains every intent started so far into started (nextStartedActivity returns
        // null when none remain, which ends generateSequence) and stops once one of them targets
        // the update screen.
        waitUntil { started += generateSequence { shadowOf(app).nextStartedActivity }; started.any(isUpdate) }
        // Robolectric records started activities without launching them, so the captured intent is
        // used to build the screen.
        val screen = Robolectric.buildActivity(HelloVersionUpdateActivity::class.java, started.first(isUpdate)).setup().get()
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("update_dialog"))
    }
}
