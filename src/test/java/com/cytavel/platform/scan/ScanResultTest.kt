/*
 * Tests ScanPlatformUrlHelper.handleScanResult against a GatewayStandIn gateway and records, in
 * order, which IAutoScanView callbacks fire for each scanned code. setUp loads the engine actions,
 * initialises FetchManager, points the gateway URL property at the GatewayStandIn and initialises
 * HelloRouter, all before any scan; tearDown stops the GatewayStandIn. The scan helper then waits
 * for the expected number of recorded events while draining the main looper.
 */
package com.cytavel.platform.scan

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.platform.scan.kernal.ScanPlatformUrlHelper
import com.cytavel.platform.scan.kernal.intes.IAutoScanView
import com.cytavel.router.HelloRouter
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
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
class ScanResultTest {
    private val standIn = GatewayStandIn().start()
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Ordered event log filled by the view callbacks below; tests compare it as a whole list and
     * clear it between scans.
     */
    private val seen = ArrayList<String>()

    /**
     * The callbacks that matter each append a fixed label: onSessionEnd gives "rescan",
     * hideLoading gives "loaded", showErrorDialog gives "otherCode" and finishWithResult gives
     * "finish". The pause and showLoading callbacks record nothing.
     */
    private val scanView = object : IAutoScanView {
        override fun getContext(): Context = host
        override fun getActivity(): Activity = host
        override fun finishWithResult(bundle: Bundle?) { seen.add("finish") }
        override fun onSessionEnd() { seen.add("rescan") }
        override fun onSessionPause() {}
        override fun showLoading() {}
        override fun hideLoading() { seen.add("loaded") }
        override fun showErrorDialog() { seen.add("otherCode") }
    }

    @Before
    fun setUp() {
        EnginesActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        // Set after FetchManager is initialised and before any scan, so scan lookups reach the
        // GatewayStandIn.
        System.setProperty("cytavel.gateway.url", standIn.url)
        HelloRouter.init()
    }

    @After
    fun tearDown() = standIn.stop()

    /**
     * Polls at most 100 rounds of 20 ms plus a main-looper idle, about two seconds, then returns
     * without failing. The caller's assertion reports any shortfall.
     */
    private fun scan(code: String, expect: Int) {
        ScanPlatformUrlHelper.handleScanResult(scanView, code, AutoDispose.autoDisposable(ScopeProvider.UNBOUND), null)
        repeat(100) {
            // Checked before sleeping, so a result delivered synchronously by handleScanResult
            // returns at once.
            if (seen.size >= expect) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun aScanExampleCodeTakesItsRegisteredRouteAndOtherCodesAskTheServer() {
        // A code on scan.example whose parameter has a route goes there; this route is unknown: scan again.
        ScanPlatformUrlHelper.registerScheme("bike", "/scan/test/no_such_route")
        scan("https://scan.example/s?bike=B1", 1)
        assertEquals(listOf("rescan"), seen)

        // Anything else is asked about: an unknown code is "another code", a known one opens its page.
        seen.clear()
        // The host is not scan.example, so the registered "bike" scheme does not apply. Two events
        // are expected: loading hidden, then the error dialog.
        scan("https://other.example/s?bike=B1", 2)
        assertEquals(listOf("loaded", "otherCode"), seen)
        // The state key is "scan." followed by the scanned code, so this makes "K42" a known code
        // that maps to that page.
        standIn.state["scan.K42"] = "https://m.company.example/rent?id=42"
        seen.clear()
        scan("K42", 1)
        assertEquals(listOf("loaded"), seen)
        // Only "loaded" was logged, so this path finishes the host activity without going through
        // finishWithResult.
        assertTrue(host.isFinishing)
        assertEquals("https://m.company.example/rent?id=42", shadowOf(host).nextStartedActivity.getStringExtra("url"))
    }
}
