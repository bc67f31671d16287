package com.cytavel.userbundle.business.mev2

import android.os.Looper
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.platform.pages.MainSubPageActivity
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.mev2.view.MyInformationCard
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    @Test
    fun mineRouteOpensTheMeTabWithTheProfileCardAndTheTopBarShowsIt() {
        EnginesActions.load()
        DBHelper.init(app)
        DBAccessor.getInstance().getUserAccessor().updateLoginInfo("{\"userId\":\"u1\",\"token\":\"t\"}")
        ConfigCenterManager.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "t"
        standIn.state["lego.LEGO_MY_PAGE"] = listOf(
            mapOf("moduleKey" to "LEGO_MY_PAGE_MY_PROFILE", "moduleData" to mapOf("nickName" to "Ada", "sex" to 1))
        )

        HelloRouter.init()
        HelloRouter.navigate(app, "/mine")
        val intent = shadowOf(app).nextStartedActivity
        val host = Robolectric.buildActivity(MainSubPageActivity::class.java, intent).setup().get()
        val fragment = host.supportFragmentManager
            .findFragmentByTag(MeFragmentV2::class.java.canonicalName) as MeFragmentV2
        val end = System.currentTimeMillis() + 10000
        while (fragment.topBar?.data == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("Ada", fragment.topBar?.tvNickName?.text.toString())
        val card = fragment.lego!!.cardManager.findModule("LEGO_MY_PAGE_MY_PROFILE") as MyInformationCard
        assertEquals("Ada", card.data?.nickName)
    }
}
