/*
 * Tests the plate video certification flow in four parts. SecurityCenterBridge answers calls from
 * a web page. The record screen reacts to CertFinishEvent. VideoUploadingVm polls for the check
 * result. CertLoadingActivity uploads the video and then asks for its check. Bridge replies go to
 * an IWebView that collects every evaluated script in scripts, so the assertions search that JSON
 * text. Gateway answers are queued in standIn.state under carCertAnswers, and the checks it
 * received are read back from carCertChecks.
 */
package com.cytavel.middle

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.carkey.hybrid.IWebView
import com.carkey.hybrid.JsCallProto
import com.cytavel.backend.ObjectStorageStandIn
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.SafetyActions
import com.cytavel.backend.waitUntil
import com.cytavel.middle.securitycenter.activity.CertLoadingActivity
import com.cytavel.middle.securitycenter.activity.CertResultActivity
import com.cytavel.middle.securitycenter.activity.CertVideoRecordActivity
import com.cytavel.middle.securitycenter.birdge.SecurityCenterBridge
import com.cytavel.middle.securitycenter.entity.CarCertEntity
import com.cytavel.middle.securitycenter.entity.CertFinishEvent
import com.cytavel.middle.securitycenter.vm.VideoUploadingVm
import java.io.File
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlateVideoCertTest {
    @get:Rule
    val gateway = SignedInGateway { SafetyActions.load() }
    private val standIn get() = gateway.standIn
    private val scripts = mutableListOf<String>()

    /**
     * Binds a new bridge to a created Activity carrying intent and to an IWebView that records
     * scripts and ignores setResult.
     */
    private fun bridge(intent: Intent = Intent()) = SecurityCenterBridge().apply {
        bind(Robolectric.buildActivity(Activity::class.java, intent).create().get(), object : IWebView {
            override fun evaluateJavascript(script: String) { scripts.add(script) }
            override fun setResult(resultCode: Int, data: Intent?) {}
        })
    }

    /**
     * A call with the given JSON model and the fixed callback id cb.
     */
    private fun proto(model: String?) = JsCallProto().apply { this.model = model; callbackId = "cb" }

    @Test
    fun safeCentrePageDataDefaultsToPassengerAndProduct44() {
        // With a null model the reply must still carry userType 1, productType 44 and the
        // signed-in token t1.
        bridge().getSafeCenterData(proto(null))
        // The script is also the failure message, so a mismatch shows the whole reply.
        assertTrue(scripts.single(), scripts.single().contains("\"userType\":1"))
        assertTrue(scripts.single().contains("\"productType\":44") && scripts.single().contains("\"token\":\"t1\""))
    }

    @Test
    fun pageOpensTheRecordScreenWithThePlateAndHearsTheResultCodeWhenItEnds() {
        val bridge = bridge()
        // The model gives the plate, a recording time of 3 and direction text; the recording time
        // must reach the carCert extra.
        bridge.openPlateNumberVideoRecord(proto("{\"plateNum\":\"A12345\",\"videoConfig\":{\"camera_recordingtime\":3},\"videoTextConfig\":{\"directionText\":\"left\"}}"))
        val intent = shadowOf(bridge.activity).nextStartedActivity
        assertEquals(CertVideoRecordActivity::class.java.name, intent.component?.className)
        assertEquals(3, intent.getParcelableExtra<CarCertEntity>("carCert")!!.videoConfig!!.camera_recordingtime)
        val screen = Robolectric.buildActivity(CertVideoRecordActivity::class.java, intent).create().get()
        EventBus.getDefault().post(CertFinishEvent(true, null)) // film again: the screen stays
        assertFalse(screen.isFinishing)
        // A finish without retry and with code 1001 closes the screen and sends the code to the
        // page; single() also shows the first event sent nothing.
        EventBus.getDefault().post(CertFinishEvent(false, "1001"))
        assertTrue(screen.isFinishing)
        assertTrue(scripts.single(), scripts.single().contains("\"code\":\"1001\""))
    }

    @Test
    fun checkPollsAfter1002AndStopsOnARefusal() {
        // Two queued answers: 1002 makes the view model ask again, and 2001 ends it as a refusal.
        standIn.state["carCertAnswers"] = mutableListOf<Any?>(mapOf("result" to false, "code" to "1002"), mapOf("result" to false, "code" to "2001"))
        val vm = VideoUploadingVm()
        runBlocking { vm.getResultStatus("u1", "k1", "A12345", "1") }
        // Drains the main looper so the LiveData value the view model posted is set.
        shadowOf(Looper.getMainLooper()).idle()
        val result = vm.resultLiveData.value!!
        assertTrue(result.isFinish && !result.isSuccess)
        assertEquals("2001", result.code)
        // The two checks the gateway received carry type 1 and then type 2.
        assertEquals(listOf("1", "2"), (standIn.state["carCertChecks"] as List<*>).map { (it as Map<*, *>)["type"] })
    }

    /** The record screen's loading page puts the video to the object storage with the gateway's token, then asks its check. */
    @Test
    fun aFilmedPlateVideoIsStoredThenChecked() {
        Utils.init(RuntimeEnvironment.getApplication())
        val storage = ObjectStorageStandIn().start()
        // Uploads go to the storage server started above through this property.
        System.setProperty("cytavel.oss.endpoint", storage.url)
        // An upload token that expires one hour (3600_000 ms) from now.
        standIn.state["ossToken"] = mapOf("accessKeyId" to "id1", "accessKeySecret" to "secret1", "securityToken" to "sts1",
            "expiration" to System.currentTimeMillis() + 3600_000)
        // A single passing answer with code 1001.
        standIn.state["carCertAnswers"] = mutableListOf<Any?>(mapOf("result" to true, "code" to "1001"))
        val video = File.createTempFile("plate", ".mp4").apply { writeText("plate video") }
        val screen = Robolectric.buildActivity(CertLoadingActivity::class.java,
            Intent().putExtra("plateNum", "A12345").putExtra("filePath", video.path)).setup().get()
        var result: Intent? = null
        // Waits until the loading screen starts its next activity and keeps that intent.
        waitUntil { shadowOf(screen).nextStartedActivity?.also { result = it } != null }
        storage.stop()
        assertEquals(CertResultActivity::class.java.name, result!!.component?.className)
        assertEquals("1001", result!!.getStringExtra("code"))
        val key = (standIn.state["carCertChecks"] as List<*>).map { it as Map<*, *> }.single()["fileKey"]
        // The stored object sits under the kepler-notcar prefix plus the checked fileKey, and its
        // bytes are the video file's text.
        assertEquals("plate video", String(storage.objects["kepler-notcar/$key"]!!))
    }
}
