package com.cytavel.eco_middle_business

import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.SafetyActions
import com.cytavel.eco.EcoAppContext
import com.cytavel.eco_middle_business.business.driver.EcoDriverAuth
import com.cytavel.eco_middle_business.data.config.EcoConfig
import com.cytavel.eco_middle_business.data.sp.EcoCommonSp
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.FetchProxy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EcoConfigTest {
    private val standIn = GatewayStandIn().start()

    @Before
    fun setUp() {
        SafetyActions.load()
        val app = RuntimeEnvironment.getApplication()
        EcoAppContext.application = app
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "t1"
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    @Test
    fun openCitiesAreCachedByTheRefreshAndAskedOneByOne() = runBlocking {
        standIn.state["openCities"] = listOf("330100", "440300")
        assertFalse(EcoConfig.setConfigFlag("330100")) // nothing cached yet
        EcoConfig.refreshConfig()
        assertTrue(EcoConfig.setConfigFlag("330100"))
        assertFalse(EcoConfig.setConfigFlag("110100"))
        assertTrue(EcoConfig.checkConfigKey("440300"))
        assertFalse(EcoConfig.checkConfigKey("110100"))
    }

    @Test
    fun driverAuthStatusIsAskedUntilPassedThenKeptLocally() = runBlocking {
        // Resets the stored status so the first call has to ask the gateway.
        EcoCommonSp.commonSp.driverAuthStatus = 0
        standIn.state["driverAuditStatus"] = 2
        assertEquals(2, EcoDriverAuth.getDriverAuthStatus())
        standIn.state["driverAuditStatus"] = 1
        assertEquals(1, EcoDriverAuth.getDriverAuthStatus())
        standIn.state["driverAuditStatus"] = 3
        assertEquals(1, EcoDriverAuth.getDriverAuthStatus())
        assertEquals(2, standIn.state["auditChecks"])
    }
}
