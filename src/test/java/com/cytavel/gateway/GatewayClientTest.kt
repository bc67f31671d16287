package com.cytavel.gateway

import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.networking.http.core.callback.ApiCallback
import com.cytavel.networking.http.core.callback.ApiObserver
import io.reactivex.Observable
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

@RunWith(RobolectricTestRunner::class)
class GatewayClientTest {

    @ActionValue("taxi.driver.tabConfigInfo")
    class TabConfigRequest : BaseApiModel() {
        var cityCode = "330100"
    }

    class TabConfig {
        var ecoDriverTabSwitch: Boolean? = false
    }

    /**
     * identifier decides the client id returned: the same identifier gives the same id.
     */
    @ActionValue("user.client.init")
    class ClientInitRequest(var identifier: String) : BaseApiModel()

    @ActionValue("test.order.refuse")
    class RefuseRequest : BaseApiModel()

    interface Service {
        @POST
        fun tabConfig(@Body request: TabConfigRequest): Call<HiResponse<TabConfig>>

        @POST
        fun initClient(@Body request: ClientInitRequest): Observable<HiResponse<String>>

        @POST
        fun refuse(@Body request: RefuseRequest): Call<HiResponse<Any>>

        @POST
        fun refuseLater(@Body request: RefuseRequest): Observable<HiResponse<Any>>

        @MustLogin
        @POST
        fun refuseSignedIn(@Body request: RefuseRequest): Call<HiResponse<Any>>
    }

    /**
     * Logs each callback hook in order. With destroyed set, isDestroy reports true and the test
     * expects no hook at all.
     */
    class Recorder(private val destroyed: Boolean = false) : ApiCallback {
        val calls = mutableListOf<String>()
        override fun isDestroy() = destroyed
        override fun onFailed(code: Int, msg: String?) { calls += "failed $code $msg" }
        override fun onCanceled() { calls += "canceled" }
        override fun notLoginOrTokenInvalidError() { calls += "not signed in" }
    }

    private val standIn = GatewayStandIn().start()

    private fun service() = FetchManager.getInstance().getRetrofit(BizTypeEnum.ECOTAXI.bizType).create(Service::class.java)

    @Before
    fun setUp() {
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
    }

    @After
    fun tearDown() {
        System.clearProperty("cytavel.gateway.url")
        standIn.stop()
    }

    @Test
    fun actionRequestReturnsTheDataTheStandInComputed() {
        val clientIds = listOf("a", "b", "a").map { device ->
            var clientId: String? = null
            service().initClient(ClientInitRequest(device)).blockingSubscribe(object : ApiObserver<String>() {
                override fun onApiSuccess(data: String?) { clientId = data }
            })
            clientId
        }
        assertEquals(clientIds[0], clientIds[2])
        assertNotEquals(clientIds[0], clientIds[1])
    }

    @Test
    fun awaitInACoroutineAnswersFromTheStandInState() = runBlocking {
        standIn.state["ecoDriverTabSwitch"] = true
        val response = service().tabConfig(TabConfigRequest()).await()
        assertTrue(response.isSuccess)
        assertEquals(true, response.data?.ecoDriverTabSwitch)
    }

    @Test
    fun failuresReachTheCallback() = runBlocking {
        // Every request for this action fails with code 3005 and message "refused", which the
        // callbacks receive unchanged.
        GatewayStandIn.register("test.order.refuse") { _, _ -> throw GatewayStandIn.Failure(3005, "refused") }
        val recorder = Recorder()
        val refused = service().refuse(RefuseRequest()).await(recorder)
        assertTrue(refused.isApiFailed)
        // The observer wraps the same recorder, so the Observable path's failure lands in the same
        // list.
        service().refuseLater(RefuseRequest()).blockingSubscribe(object : ApiObserver<Any>(recorder) {})
        // Clearing the token sends the @MustLogin failure to notLoginOrTokenInvalidError instead
        // of onFailed.
        FetchProxy.config.authInfo.token = null
        assertTrue(service().refuseSignedIn(RefuseRequest()).await(recorder).isTokenError)
        assertEquals(listOf("failed 3005 refused", "failed 3005 refused", "not signed in"), recorder.calls)
        val gone = Recorder(destroyed = true)
        // A destroyed callback hears nothing, even though the request still fails.
        service().refuse(RefuseRequest()).await(gone)
        assertEquals(emptyList<String>(), gone.calls)
    }

    @Test
    fun baseUrlSettingIsHonoured() = runBlocking {
        val other = GatewayStandIn().start()
        other.state["ecoDriverTabSwitch"] = true
        // With the property cleared, the URL saved under KEY_GATEWAY_URL in EnvironmentManger's
        // preferences is used.
        System.clearProperty("cytavel.gateway.url")
        RuntimeEnvironment.getApplication().getSharedPreferences(EnvironmentManger.PREFS, 0).edit()
            .putString(EnvironmentManger.KEY_GATEWAY_URL, other.url).commit()
        assertEquals(true, service().tabConfig(TabConfigRequest()).await().data?.ecoDriverTabSwitch)
        System.setProperty("cytavel.gateway.url", standIn.url)
        assertEquals(false, service().tabConfig(TabConfigRequest()).await().data?.ecoDriverTabSwitch)
        other.stop()
    }
}
