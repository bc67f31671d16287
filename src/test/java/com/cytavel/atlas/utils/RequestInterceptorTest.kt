/*
 * Makes a real call through the Retrofit client that FetchManager gives for "platform", against a
 * local server held in standIn. The server handler returns the request's riskControlData as the
 * response data and records the headers of the last call. The test can therefore compare both with
 * what the app stored in its risk-control preferences and in ServerFingerprint.
 */
package com.cytavel.atlas.utils

import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.backend.GatewayStandIn
import com.cytavel.devicefingerprint.ServerFingerprint
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.publicbundle.sp.SPHandle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The start's gateway client (NetTask) puts the risk-control data, the stored sid and the hello token on every call. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class RequestInterceptorTest {

    /**
     * The ActionValue names the action under which the server handler is registered.
     */
    @ActionValue("test.risk.echo")
    class EchoRequest : BaseApiModel()

    interface EchoService {
        @POST
        fun echo(@Body request: EchoRequest): Call<HiResponse<Map<String, Any?>>>
    }

    /**
     * Started when the test instance is built; tearDown stops it and clears the URL property, so a
     * later test does not call a stopped port.
     */
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() {
        System.clearProperty("cytavel.gateway.url")
        standIn.stop()
    }

    @Test
    fun everyCallCarriesRiskControlDataTheStoredSidAndTheHelloToken() {
        GatewayStandIn.register("test.risk.echo") { request, _ -> request["riskControlData"] }
        // Both the handler and the URL property are set before the service is created and the call
        // made.
        System.setProperty("cytavel.gateway.url", standIn.url)
        // Called before the call, because the hello_token header is later compared with
        // ServerFingerprint.helloToken, which must not be null.
        ServerFingerprint.onAgreePrivacy()
        val service = FetchManager.getInstance().getRetrofit("platform").create(EchoService::class.java)

        val risk = service.echo(EchoRequest()).execute().body()!!.data!!
        // The risk data sent carries systemCode "12" along with batteryLevel and network entries.
        assertEquals("12", risk["systemCode"])
        assertTrue(risk.containsKey("batteryLevel") && risk.containsKey("network"))
        val sid = SPHandle.getInstance(RuntimeEnvironment.getApplication(), "sp_risk_control").getString("key_sp_risk_control_sid")
        // The stored sid must be 32 lowercase hex characters, and that same value must arrive as
        // the sid header.
        assertTrue(sid.matches(Regex("[0-9a-f]{32}")))
        val headers = standIn.state["lastHeaders"] as Map<*, *>
        assertEquals(sid, headers["sid"])
        assertEquals(ServerFingerprint.helloToken!!, headers["hello_token"])
    }
}
