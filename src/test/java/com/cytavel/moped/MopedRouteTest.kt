package com.cytavel.moped

import android.app.Activity
import android.content.Intent
import com.cytavel.router.HelloRouter
import com.cytavel.sparrow_gateway.bases.SparrowMethodCallback
import com.cytavel.sparrow_gateway.handler.FlutterMethodChannelHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MopedRouteTest {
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
        FlutterMethodChannelHandler.performAction(app, host, "oho/router/openPath",
            hashMapOf<String, Any?>("path" to "/settlebalance/sign/success"), noAnswer)
        assertEquals("com.cytavel.allpay.sign.activity.SettleBalanceSignResultActivity", shadowOf(host).nextStartedActivity.component?.className)

        FlutterMethodChannelHandler.performAction(app, host, "nativeServiceAction",
            mapOf("path" to "action://oho/router/openUrl", "params" to hashMapOf<String, Any?>("url" to "tel://10086")), noAnswer)
        val dial = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10086", dial.dataString)
    }
}
