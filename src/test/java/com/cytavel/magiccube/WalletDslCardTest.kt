/*
 * Serves a fixed layout DSL from a local HTTP server, points the gateway's wallet module entry at
 * it, then opens the /wallet route and checks the rendered texts and where they sit. The module
 * data supplies balance, count and a list of cards, so the DSL's expressions resolve to "Balance
 * 8.00", "2 rides" and one text per card. The server is built with each test instance and stopped
 * after each test. The route must be navigated before the hosting activity is built from the
 * intent it started.
 */
package com.cytavel.magiccube

import android.view.ViewGroup
import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.findText
import com.cytavel.backend.waitUntil
import com.cytavel.magiccube.utils.EncryptUtils
import com.cytavel.platform.pages.MainSubPageActivity
import com.cytavel.router.HelloRouter
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The wallet page (route /wallet) renders its asset module's DSL card over the module's data (on Yoga's stand-in). */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class WalletDslCardTest {
    @get:Rule
    val gateway = SignedInGateway { EnginesActions.load() }
    private val app = RuntimeEnvironment.getApplication()

    /**
     * This is a raw string, so ${'$'} yields a literal dollar sign and the DSL receives its ${...}
     * expressions unexpanded by Kotlin. With count = 2 the first m-if holds and the second (count
     * > 9) does not.
     */
    private val style = """{"type":"layout","layout":{"flexDirection":2},"children":[
        {"type":"text","text":"Balance ${'$'}{balance}"},
        {"type":"text","m-if":"${'$'}{count > 1}","text":"${'$'}{count} rides"},
        {"type":"text","m-if":"${'$'}{count > 9}","text":"many rides"},
        {"type":"layout","layout":{"flexDirection":0},"children":[{"type":"text","m-for":"${'$'}{cards}","scopePrefixName":"card","text":"${'$'}{card.name}"}]}]}"""
    /**
     * Port 0 lets the system pick a free port, which is read back through styles.address.port when
     * the URL is built.
     */
    private val styles = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/asset.json") { exchange ->
            exchange.sendResponseHeaders(200, style.toByteArray().size.toLong())
            exchange.responseBody.use { it.write(style.toByteArray()) }
        }
        start()
    }

    @After
    fun stop() = styles.stop(0)

    @Test
    fun theAssetCardShowsItsComputedTexts() {
        // The md5 parameter is computed over the exact bytes the server returns for this path.
        val url = "http://localhost:${styles.address.port}/asset.json?md5=${EncryptUtils.md5(style.toByteArray())}&supportVersion=1.0"
        // A single module keyed wallet_asset_new, whose dslUrl points at the local server and
        // whose moduleData fills the DSL's expressions.
        gateway.standIn.state["lego.WALLET_V3"] = listOf(mapOf("key" to "wallet_asset_new", "dslUrl" to url,
            "moduleData" to mapOf("balance" to "8.00", "count" to 2, "cards" to listOf(mapOf("name" to "Ride card"), mapOf("name" to "Bike card")))))

        HelloRouter.navigate(app, "/wallet")
        // navigate only records a started intent; the page activity is built from that intent, and
        // setup() carries it through create, start and resume.
        val host = Robolectric.buildActivity(MainSubPageActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val page = host.window.decorView as ViewGroup
        // Rendering waits on the download, so the test polls until the balance text appears before
        // checking anything else.
        waitUntil { findText(page, "Balance 8.00") != null }
        assertNull(findText(page, "many rides"))
        // The card's column stacks its texts; its row puts the cards side by side.
        assertTrue(findText(page, "2 rides")!!.top >= findText(page, "Balance 8.00")!!.bottom)
        val ride = findText(page, "Ride card")!!
        val bike = findText(page, "Bike card")!!
        // Equal tops require both cards on one line, and left >= ride.right lets their edges
        // touch.
        assertTrue(bike.left >= ride.right && bike.top == ride.top)
    }
}
