/*
 * Runs the vehicle position upload service against a local gateway and reads back the uploads that
 * the gateway recorded. setUp loads the gateway actions, initialises utilities, the database, a
 * logged-in user, config and networking, and points the gateway URL property at the local server.
 * tearDown stops the server and clears the token. Each test starts one upload mode through the
 * service manager, advances the main looper until the delayed start intent appears, and runs the
 * service on that intent. It then polls until an upload is recorded and checks the upload's
 * action, product type and points.
 */
package com.cytavel.vehiclelocation

import android.content.Intent
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.VehicleActions
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.vehiclelocation.model.VehicleBusinessBizType
import com.cytavel.vehiclelocation.model.VehicleModeBizType
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VehiclePositionUploadTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The gateway starts when the test instance is built, which is before setUp runs, so its URL
     * is ready for the system property.
     */
    private val standIn = GatewayStandIn().start()

    @Before
    fun setUp() {
        VehicleActions.load()
        Utils.init(app)
        DBHelper.init(app)
        DBAccessor.getInstance().userAccessor.updateLoginInfo("{\"userId\":\"u1\",\"token\":\"t1\"}")
        ConfigCenterManager.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "t1"
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
        DBAccessor.getInstance().userAccessor.clearToken()
    }

    @Suppress("UNCHECKED_CAST")
    private fun uploads() = synchronized(standIn.state) {
        VehicleActions.list(standIn.state, "positionUploads").map { it as Map<String, Any?> }
    }

    private fun points(upload: Map<String, Any?>) = (upload["array"] as List<*>).map { it as Map<*, *> }

    /**
     * Polls for up to 15 s. Each round moves the main looper's clock on by 200 ms so that delayed
     * collect and upload tasks run, then sleeps 20 ms so background threads can progress. On
     * timeout it returns quietly and leaves the following assertion to fail.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }

    /** The manager's start, 3 s later, reaches the service as a start intent; the service is run on it. */
    private fun startedService(): VehicleUploadLocationService {
        // 3100 ms covers the manager's 3 s delay before it sends the start intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        val intent: Intent = shadowOf(app).nextStartedService
        assertEquals(VehicleUploadLocationService.ACTION_START, intent.action)
        // Building the service with the captured intent and calling startCommand runs it the way
        // that start request would.
        return Robolectric.buildService(VehicleUploadLocationService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun driverOrderUploadSendsAPointPerJourneyToTheHitchAction() {
        // In fast mode the service collects every 1 s and uploads every 2 s, so a report arrives
        // within a few seconds of the service starting.
        standIn.state["positionFrequency"] = mapOf("fastFrequency" to mapOf("collect" to 1, "upload" to 2),
            "slowFrequency" to mapOf("collect" to 10, "upload" to 60), "dispatchMode" to 3)
        VehiclePositionServiceManager.startDriverOrderPositionUpload(app, VehicleModeBizType.FAST,
            VehicleBusinessBizType.HITCH, arrayListOf("g1", "g2"))
        startedService()
        waitUntil { uploads().isNotEmpty() }

        val upload = uploads().first()
        assertEquals("hitch.driver.recordPosition", upload["action"])
        assertEquals(1, upload["productType"])
        val guids = points(upload).map { it["paxJourneyGuid"] }
        assertTrue(guids.isNotEmpty())
        // Each collected point is sent once for each journey guid, so g1 and g2 appear equally
        // often and together account for every point.
        assertEquals(guids.count { it == "g1" }, guids.count { it == "g2" })
        assertEquals(guids.size, guids.count { it == "g1" } * 2)
    }

    @Test
    fun commonUploadWithoutConfigFallsBackAndResendsRefusedRecords() {
        // No frequency config: the driver falls back to collecting every 1 s and uploading every 3 s.
        standIn.state["positionUploadFailures"] = 1
        VehiclePositionServiceManager.startDriverCommonPositionUpload(app, VehicleModeBizType.FAST, VehicleBusinessBizType.ECO)
        startedService()
        waitUntil { uploads().isNotEmpty() }

        val upload = uploads().first()
        assertEquals("taxi.driver.recordNoJoueryPosition", upload["action"])
        assertEquals(2, upload["productType"])
        // The refused report's records went back to waiting and came again with the newer ones.
        assertTrue(points(upload).size >= 4)
        assertTrue(points(upload).all { it["paxJourneyGuid"] == null })
    }
}
