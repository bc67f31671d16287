/*
 * Exercises PhAgencyActivity as opened by WebStarter. The helper takes the intent WebStarter
 * recorded and builds the activity from it. The tests then read the WebView inside phWebLayout
 * through its shadow: the loaded URL, how links are handled, the "AppFunctions" bridge and the
 * JavaScript sent back. A nested FragmentActivity records request codes, so a result can be
 * checked after the host has been recreated.
 */
package com.cytavel.bundlelibrary.phWeb

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.carkey.hybrid.control.HybridControl
import com.cytavel.bifrost.services.ActivityResultCallback
import com.cytavel.dbbundle.DBHelper
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.vehicle.ui.navi.HMUITopBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhAgencyActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Robolectric records started intents instead of launching them, so the intent is taken from
     * the application shadow and passed to buildActivity.
     */
    private fun open(url: String): PhAgencyActivity {
        WebStarter.with(app).url(url).setTitle("T").start()
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(PhAgencyActivity::class.java, intent).setup().get()
    }

    @Test
    fun webStarterOpensThePageInTheHostWithItsTitleBar() {
        val activity = open("https://m.app.example/page")
        // The WebView is the first child of the phWebLayout container.
        val webView = activity.findViewById<View>(R.id.phWebLayout).let { (it as android.view.ViewGroup).getChildAt(0) as WebView }
        assertEquals("https://m.app.example/page", shadowOf(webView).lastLoadedUrl)
        // With no hideNaviBar parameter, the title bar is visible.
        assertEquals(View.VISIBLE, activity.findViewById<HMUITopBar>(R.id.webTopBar).visibility)
        // The page's own links: tel: dials, other app schemes leave the page, http stays in it.
        val client = shadowOf(webView).webViewClient
        // true means the activity handles the tel: link itself, and the dial intent below is
        // started from the activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"))
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
        // false lets the WebView load an https link itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.app.example/next"))
        // Back with no history closes the host.
        activity.onBackPressed()
        // Back with no page history finishes the activity instead of going back.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageCallsReachTheNamedHybridServiceAndItsAnswerComesBack() {
        DBHelper.init(app)
        WebStarter.with(app).url("https://m.app.example/safe").start()
        // The extra userType 2 is added to the recorded intent; the service answer below must echo
        // it.
        val intent = shadowOf(app).nextStartedActivity.putExtra("userType", 2)
        val activity = Robolectric.buildActivity(PhAgencyActivity::class.java, intent).setup().get()
        val webView = (activity.findViewById<View>(R.id.phWebLayout) as android.view.ViewGroup).getChildAt(0) as WebView
        // The page reaches native code through a JavaScript interface named "AppFunctions", which
        // is a HybridControl.
        val bridge = shadowOf(webView).getJavascriptInterface("AppFunctions") as HybridControl
        // The JSON names the service, its method, a model and a callbackId; callNative returns
        // true once it accepts the call.
        assertTrue(bridge.callNative("""{"service":"safeCenter","method":"getSafeCenterData","model":{},"callbackId":"c1"}"""))
        // The answer is evaluated on the main looper, so it is run before lastEvaluatedJavascript
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val answer = shadowOf(webView).lastEvaluatedJavascript
        // The answer must carry the callbackId "c1", code 0 and the userType from the intent; the
        // string itself is the failure message.
        assertTrue(answer, answer.contains("\"c1\"") && answer.contains("\"code\":0") && answer.contains("\"userType\":2"))
    }

    @Test
    fun pageResultReachesTheHostRecreatedWhileThePageIsOpen() {
        // The controller is kept, not just the activity, so that the host can be recreated later.
        val host = Robolectric.buildActivity(ResultHost::class.java).setup()
        WebStarter.with(host.get()).url("https://m.app.example/page").startForResult(7, object : ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
        }, null)
        // The request code actually sent is read from the recorded intent, because it need not be
        // 7.
        val sent = shadowOf(host.get()).nextStartedActivityForResult
        // Destroys and rebuilds the host while the page is still open, as a configuration change
        // would.
        host.recreate()
        shadowOf(host.get()).callOnActivityResult(sent.requestCode, Activity.RESULT_OK, null)
        // The new instance must see the caller's code 7, mapped back from whatever code was sent.
        assertTrue(7 in host.get().results)
    }

    /**
     * Records every request code that reaches onActivityResult, after the FragmentActivity base
     * has handled it.
     */
    class ResultHost : FragmentActivity() {
        val results = mutableListOf<Int>()

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            results += requestCode
        }
    }

    @Test
    fun hideNaviBarInTheUrlHidesTheTitleBar() {
        // hideNaviBar=1 in the query string hides the title bar.
        val activity = open("https://m.app.example/page?hideNaviBar=1")
        assertEquals(View.GONE, activity.findViewById<HMUITopBar>(R.id.webTopBar).visibility)
    }
}
