/*
 * Drives moped routing under Robolectric through three entry points: Flutter method-channel
 * actions through FlutterMethodChannelHandler, URIs passed to MopedIntercept directly, and paths
 * built with HelloRouter. Each case is checked by the Intent the host Activity was asked to start,
 * which is read from its shadow, or by the result codes recorded by UriCallback and
 * OnCompleteListener. Tests that go through the router or the channel handler call
 * HelloRouter.init() before they navigate.
 */
package com.cytavel.moped

import android.app.Activity
import android.content.Intent
import com.cytavel.router.HelloRouter
import com.cytavel.router.HelloUriRequest
import com.cytavel.router.listener.OnCompleteListener
import com.cytavel.sparrow_gateway.bases.SparrowMethodCallback
import com.cytavel.sparrow_gateway.handler.FlutterMethodChannelHandler
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.cytavel.flutter.platform.android.flutterboost.FlutterHostFragmentActivity
import com.cytavel.moped.platform.flutter.activity.OhoRidingBoostActivity
import com.cytavel.moped.platform.flutter.router.MopedFlutterRouter
import com.cytavel.moped.platform.route.MopedIntercept
import com.idlefish.flutterboost.containers.BoostFlutterActivity
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MopedRouteTest {
    /**
     * Shared method callback that ignores success but fails the test on an error or a
     * not-implemented answer, so an unknown action name shows up as an assertion failure.
     */
    private val noAnswer = object : SparrowMethodCallback {
        override fun success(result: Any?) {}
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorCode)
        override fun notImplemented() = throw AssertionError("oho/router not found")
    }

    /** Flutter's "oho/router" actions reach HBRideSparrowRouterService: a path opens its route, a tel url the dialer. */
    @Test
    fun flutterRouterActionsOpenRoutesAndTheDialer() {
        HelloRouter.init()
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(Activity::class.java).create().get()
        // A path given to openPath should start the Activity that the route table maps it to.
        // nextStartedActivity also removes that intent from the shadow's queue, so the later read
        // sees only the dial intent.
        FlutterMethodChannelHandler.performAction(app, host, "oho/router/openPath",
            hashMapOf<String, Any?>("path" to "/settlebalance/sign/success"), noAnswer)
        assertEquals("com.cytavel.allpay.sign.activity.SettleBalanceSignResultActivity", shadowOf(host).nextStartedActivity.component?.className)

        FlutterMethodChannelHandler.performAction(app, host, "nativeServiceAction",
            mapOf("path" to "action://oho/router/openUrl", "params" to hashMapOf<String, Any?>("url" to "tel://10086")), noAnswer)
        val dial = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10086", dial.dataString)
    }

    /** A registered moped page opens its Flutter page (after the grey check); an unknown path goes on; a redirected one is 301. */
    @Test
    fun mopedPathsOpenFlutterPagesOrPassOn() {
        val host = Robolectric.buildActivity(Activity::class.java).create().get()
        val codes = ArrayList<Int>()
        val callback = object : UriCallback {
            override fun onNext() { codes.add(0) }
            override fun onComplete(resultCode: Int) { codes.add(resultCode) }
        }
        // setGray(true) gives the interceptor a positive grey result up front.
        val intercept = MopedIntercept().setGray(true)
        // The request's source field is expected to reach the Flutter page as pageSource, as the
        // url_param check below shows.
        intercept.intercept(UriRequest(host, Uri.parse("cytavel://cytavel.com/moped/happy_ride_list")).putField("source", "home"), callback)
        intercept.intercept(UriRequest(host, Uri.parse("cytavel://cytavel.com/wallet/home")), callback)
        intercept.intercept(UriRequest(host, Uri.parse("cytavel://cytavel.com/ebike/riding")), callback)
        // Some callbacks arrive later through the main looper. The loop idles it every 10 ms until
        // three codes have arrived or ten seconds have passed, and the assertion then reports
        // whatever came in.
        val end = System.currentTimeMillis() + 10000
        while (codes.size < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Expected in call order: 200 for the page that opened, 0 from onNext for the unknown
        // wallet path, and 301 for the redirected ebike path.
        assertEquals(listOf(200, 0, 301), codes)
        val page = shadowOf(host).nextStartedActivity
        assertEquals(FlutterHostFragmentActivity::class.java.name, page.component?.className)
        assertEquals("moped/business/moped_free_ride_order_detail_page", page.getStringExtra("url"))
        assertEquals(mapOf("pageSource" to "home"), (page.getSerializableExtra("url_param") as BoostFlutterActivity.SerializableMap).map)
        // Only one Activity was started; the passed-on path and the redirected path open nothing
        // through the host.
        assertNull(shadowOf(host).nextStartedActivity)
    }

    /** A moped link that no page takes passes its query on as extras, a literal percent or plus as given. */
    @Test
    fun mopedLinkParametersPassOnAsGiven() {
        val host = Robolectric.buildActivity(Activity::class.java).create().get()
        // The query escapes a literal percent sign and a plus. The extras must hold them decoded
        // once, as 10% and a+b, with the plus not turned into a space.
        val request = DefaultUriRequest(host, Uri.parse("cytavel://cytavel.com/moped/home?discount=10%25&tag=a%2Bb"))
        var code = 0
        MopedIntercept().intercept(request, object : UriCallback {
            override fun onNext() {}
            override fun onComplete(resultCode: Int) { code = resultCode }
        })
        // No page takes /moped/home, yet the interceptor completes with 200 and leaves the query
        // in the request's intent-extra Bundle.
        assertEquals(200, code)
        val extras = request.getField(Bundle::class.java, DefaultUriRequest.FIELD_INTENT_EXTRA)
        assertEquals("10%", extras.getString("discount"))
        assertEquals("a+b", extras.getString("tag"))
    }

    /** Through the program's router, a moped path that no route table holds reaches MopedIntercept, which opens its page. */
    @Test
    fun theRouterHandsMopedPathsToTheirInterceptor() {
        HelloRouter.init()
        val host = Robolectric.buildActivity(Activity::class.java).create().get()
        var code = 0
        // The path has no scheme or host. The assertion runs right after start() with no looper
        // idling, so the completion callback must already have run by then.
        HelloRouter.build(host, "/moped/happy_ride_list").onComplete(object : OnCompleteListener {
            override fun onSuccess(request: HelloUriRequest) { code = 200 }
            override fun onError(request: HelloUriRequest, resultCode: Int) { code = resultCode }
        }).start()
        assertEquals(200, code)
        assertEquals("moped/business/moped_free_ride_order_detail_page", shadowOf(host).nextStartedActivity.getStringExtra("url"))
    }

    /** The riding page, opened again, reads the params openRidingPage gives it. */
    @Test
    fun theRidingPageReadsTheParamsItIsOpenedWith() {
        val host = Robolectric.buildActivity(Activity::class.java).create().get()
        // businessType goes in as an Int; extractParams is expected to give back the same Int 1
        // from the started Intent.
        MopedFlutterRouter.openRidingPage(host, "hb/ride/page/riding_surface", mutableMapOf("businessType" to 1))
        assertEquals(1, OhoRidingBoostActivity().extractParams(shadowOf(host).nextStartedActivity)["businessType"])
    }
}
