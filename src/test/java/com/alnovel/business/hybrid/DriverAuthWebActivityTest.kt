/*
 * Opens DriverAuthWebActivity for a url and checks that its fragment's WebView loads that url and
 * exposes an "AppFunctions" bridge. The app's IDriverAuthBusinessService registration is replaced
 * with RecordingBusiness so that a business/hitch closeWebView call from the page can be seen to
 * reach the business service as submitDriverInfo. The @After method puts the app's implementation
 * back under the same key, so tests run later in the same process resolve the service as before.
 */
package com.alnovel.business.hybrid

import android.app.Activity
import com.alnovel.business.router.DriverAuthBusinessServiceImpl
import com.carkey.hybrid.control.HybridControl
import com.cytavel.driverauth.RecordingBusiness
import com.cytavel.majia.R
import com.cytavel.routerprotocol.service.driverauth.IDriverAuthBusinessService
import com.sankuai.waimai.router.service.ServiceLoader
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DriverAuthWebActivityTest {

    @After
    fun restoreTheAppsBusiness() {
        ServiceLoader.put(IDriverAuthBusinessService::class.java, "com.alnovel.business.router.DriverAuthBusinessServiceImpl", DriverAuthBusinessServiceImpl::class.java, false)
    }

    @Test
    fun thePageIsShownWithTheDriverAuthBridge() {
        // The interface's registrations are loaded before one of them is overridden under the same
        // key.
        ServiceLoader.load(IDriverAuthBusinessService::class.java)
        ServiceLoader.put(IDriverAuthBusinessService::class.java, "com.alnovel.business.router.DriverAuthBusinessServiceImpl", RecordingBusiness::class.java, true)
        // The recorded calls are shared across instances, so they are cleared to count only this
        // test's calls.
        RecordingBusiness.calls.clear()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        DriverAuthWebActivity.start(host, "http://localhost/driver-auth")
        // The started intent is read from the application's shadow, not the host's.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val page = Robolectric.buildActivity(DriverAuthWebActivity::class.java, intent).setup().get()

        val web = (page.supportFragmentManager.findFragmentById(R.id.http_root_view) as DriverAuthWebFragment).webView
        assertEquals("http://localhost/driver-auth", shadowOf(web).lastLoadedUrl)
        val bridge = shadowOf(web).getJavascriptInterface("AppFunctions") as HybridControl
        bridge.callNative(JSONObject().put("service", "business/hitch").put("method", "closeWebView").toString())
        // The bridge's dispatch is posted to the main looper, so it has to be idled before the
        // recorded calls are checked.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("submitDriverInfo"), RecordingBusiness.calls.map { it.first })
    }
}
