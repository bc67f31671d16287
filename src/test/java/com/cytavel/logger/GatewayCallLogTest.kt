package com.cytavel.logger

import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.backend.GatewayStandIn
import com.cytavel.configcenterclient.repository.db.DbConfigRepository
import com.cytavel.gateway.FetchManager
import com.cytavel.logger.helper.HelloLogConfigHelper
import com.cytavel.logger.lifecycle.LifeCycleHelper
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.IOException

/** The start's gateway clients log a failed call, with its action, for the page shown, once the config center asks for it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class GatewayCallLogTest {

    private fun call(client: OkHttpClient, action: String) {
        val body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), "{\"action\":\"$action\"}")
        try {
            client.newCall(Request.Builder().url("http://gateway.invalid/x").post(body).build()).execute()
        } catch (expected: IOException) {
        }
    }

    @Test
    fun failedCallsAreLoggedOnlyWhenTheSwitchIsOn() {
        Robolectric.buildActivity(PortalActivity::class.java).setup()
        val stopped = GatewayStandIn().start()
        stopped.stop()
        System.setProperty("cytavel.gateway.url", stopped.url)
        val client = FetchManager.getInstance().getRetrofit("gateway_log").callFactory() as OkHttpClient
        LifeCycleHelper.clearRequests()

        call(client, "user.off")
        assertEquals(0, LifeCycleHelper.requests.size)

        // The switch goes where the logger reads it: the config center it met first in this JVM (a test may have made another since).
        val accessor = HelloLogConfigHelper::class.java.getDeclaredField("configAccessor").apply { isAccessible = true }.get(null)
        val repository = accessor.javaClass.getDeclaredField("repository").apply { isAccessible = true }.get(accessor) as DbConfigRepository
        repository.saveModule("Platform", 1, mapOf("route_network_log_upload_in_time" to "true"))
        call(client, "user.on")
        // the portal's own calls (ads and the like) fail against the stopped gateway too, whenever they run
        assertEquals(listOf("user.on" to "failed"), LifeCycleHelper.requests.map { it.action to it.state }.filter { it.first.startsWith("user.") })
    }
}
