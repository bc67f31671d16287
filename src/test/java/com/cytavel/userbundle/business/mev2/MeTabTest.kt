/*
 * Robolectric tests that open the Me tab through the "/mine" route and check what its modules
 * render and where their taps lead. Each test goes through openMeTab. It loads login data, config
 * and networking, points the gateway URL at standIn, and seeds the page's module list under
 * "lego.LEGO_MY_PAGE", always with the profile module first. The route's started intent is then
 * used to build MainSubPageActivity, and the fragment is looked up by its canonical class name
 * tag. Tests poll with waitUntil before asserting, because the module data arrives asynchronously.
 * tearDown stops standIn and clears the FetchProxy token.
 */
package com.cytavel.userbundle.business.mev2

import android.view.View
import android.view.ViewGroup
import com.cytavel.majia.R
import com.cytavel.ui.spotlight.SpotLightView
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.findText
import com.cytavel.backend.waitUntil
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    /**
     * Started when the test instance is built, and JUnit builds one instance per test method, so
     * each test gets its own running gateway; tearDown stops it.
     */
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    private fun openMeTab(modules: List<Map<String, Any>>): MeFragmentV2 {
        EnginesActions.load()
        DBHelper.init(app)
        // Stores a signed-in user before the page opens; its token is the same "t" that is set on
        // FetchProxy below.
        DBAccessor.getInstance().getUserAccessor().updateLoginInfo("{\"userId\":\"u1\",\"token\":\"t\"}")
        ConfigCenterManager.init(app)
        FetchManager.getInstance().init(app)
        // Set before navigation so the requests the page makes during setup reach standIn.
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "t"
        // The profile module is prepended, so a test passing emptyList() still gets a page with
        // exactly one module, the profile with the seeded nickname.
        standIn.state["lego.LEGO_MY_PAGE"] = listOf(
            mapOf("moduleKey" to "LEGO_MY_PAGE_MY_PROFILE", "moduleData" to mapOf("nickName" to "Ada", "sex" to 1))
        ) + modules

        HelloRouter.init()
        HelloRouter.navigate(app, "/mine")
        // HelloRouter.navigate only records a started activity, because Robolectric does not
        // launch it; the intent is taken back from the shadow application and built by hand.
        val intent = shadowOf(app).nextStartedActivity
        val host = Robolectric.buildActivity(MainSubPageActivity::class.java, intent).setup().get()
        // The unchecked cast fails the test at once if the host did not add the fragment under
        // this tag.
        return host.supportFragmentManager
            .findFragmentByTag(MeFragmentV2::class.java.canonicalName) as MeFragmentV2
    }

    @Test
    fun mineRouteOpensTheMeTabWithTheProfileCardAndTheTopBarShowsIt() {
        val fragment = openMeTab(emptyList())
        // The top bar fills in asynchronously; non-null data shows that the profile response has
        // been applied.
        waitUntil { fragment.topBar?.data != null }
        assertEquals("Ada", fragment.topBar?.tvNickName?.text.toString())
        val card = fragment.lego!!.cardManager.findModule("LEGO_MY_PAGE_MY_PROFILE") as MyInformationCard
        assertEquals("Ada", card.data?.nickName)
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    fun theGridShowsItsItemsAndItsSpotlightIsDrawnInTheAdvContainerAndItsTapOpensItsPage() {
        // The spotlight belongs to a grid item, but the test expects it to be drawn in the
        // activity's fl_adv container rather than inside the fragment's view.
        val spotlight = mapOf("guid" to "s1", "jumpUrl" to "https://spot.test/go", "imageUrl" to "http://localhost:1/s.png")
        val grid = mapOf("moduleKey" to "LEGO_MY_PAGE_GRID",
            "moduleData" to mapOf("items" to listOf(mapOf("guid" to "g1", "title" to "Wallet", "spotlight" to spotlight))))
        val fragment = openMeTab(listOf(grid))
        waitUntil { fragment.view?.let { findText(it, "Wallet") } != null }
        assertTrue(fragment.view?.let { findText(it, "Wallet") } != null)
        val container = fragment.requireActivity().findViewById<ViewGroup>(R.id.fl_adv)
        // The spotlight view is found by its tag, which is the resource id layout_spot_light, not
        // by its view id.
        waitUntil { container.findViewWithTag<SpotLightView>(R.id.layout_spot_light) != null }
        val view = container.findViewWithTag<SpotLightView>(R.id.layout_spot_light)!!

        // Tapping the image is expected to hide the spotlight and to start an activity whose
        // intent URI contains the jumpUrl host.
        view.findViewById<View>(R.id.iv_spot_light).performClick()
        assertEquals(View.GONE, view.visibility)
        assertTrue(shadowOf(app).nextStartedActivity.toUri(0).contains("spot.test"))
    }

    @Test
    fun aGridItemsTapOpensItsLinkThroughTheMePage() {
        val grid = mapOf("moduleKey" to "LEGO_MY_PAGE_GRID", "moduleData" to mapOf("items" to
            listOf(mapOf("guid" to "g1", "title" to "Wallet", "url" to "https://grid.test/wallet"))))
        val fragment = openMeTab(listOf(grid))
        waitUntil { fragment.view?.let { findText(it, "Wallet") } != null }
        val title = findText(fragment.requireView(), "Wallet")!!
        val cell = title.parent as View
        val icon = cell.findViewById<View>(R.id.iv_item_image)
        // Layout is checked only once the icon has a measured height; before that, every edge is
        // zero and the comparisons below would pass or fail by accident.
        waitUntil { icon.height > 0 }
        // The title must sit below the icon, and the icon must be centred in the cell within 1
        // pixel. For example, a 180px cell needs the icon centre between 89 and 91.
        assertTrue(title.top >= icon.bottom)
        assertEquals(cell.width / 2f, (icon.left + icon.right) / 2f, 1f)
        cell.performClick()
        assertTrue(shadowOf(app).nextStartedActivity.toUri(0).contains("grid.test"))
    }
}
