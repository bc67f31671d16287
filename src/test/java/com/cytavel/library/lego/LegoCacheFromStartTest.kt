/*
 * Opens the me page twice through HelloRouter against a signed-in gateway rule that serves lego
 * modules under "lego.LEGO_MY_PAGE". The first open gets a list module from the gateway, and the
 * test waits until it is shown and its cache file is written. The gateway then returns no modules,
 * so the second open can only show the module from the cache, with its items. openMine builds the
 * routed activity and takes the Lego from its MeFragmentV2.
 */
package com.cytavel.library.lego

import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.waitUntil
import com.cytavel.library.lego.engine.Lego
import com.cytavel.library.lego.helper.DynamicLinearCard
import com.cytavel.platform.pages.MainSubPageActivity
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.mev2.MeFragmentV2
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The me page (route /mine) caches its lego modules and opens from the cache when the gateway sends none. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class LegoCacheFromStartTest {
    /**
     * The rule runs EnginesActions.load during its setup, and its standIn state supplies the
     * gateway's answers.
     */
    @get:Rule
    val gateway = SignedInGateway { EnginesActions.load() }
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the activity from the intent the route started and finds the me fragment by its
     * canonical class name tag.
     */
    private fun openMine(): Lego {
        HelloRouter.navigate(app, "/mine")
        val host = Robolectric.buildActivity(MainSubPageActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        return (host.supportFragmentManager.findFragmentByTag(MeFragmentV2::class.java.canonicalName) as MeFragmentV2).lego!!
    }

    @Test
    fun aCachedListModuleKeepsItsItems() {
        val items = listOf(mapOf("title" to "Wallet"), mapOf("title" to "Coupons"))
        // One module of type 3 with needCache true, holding a title and two items.
        gateway.standIn.state["lego.LEGO_MY_PAGE"] = listOf(mapOf("moduleKey" to "tools", "moduleType" to 3, "needCache" to true,
            "moduleData" to mapOf("moduleTitle" to "Tools", "items" to items)))
        val fetched = openMine()
        waitUntil { fetched.cardManager.findModule("tools") != null }
        val cache = File(app.filesDir, "lego/hb_lego_cache_LEGO_MY_PAGE")
        // The gateway is not changed until the cache file has content, so the second open has
        // something to read.
        waitUntil { cache.length() > 0 }

        // With an empty module list from the gateway, a "tools" module on the next open must come
        // from the cache.
        gateway.standIn.state["lego.LEGO_MY_PAGE"] = emptyList<Any>()
        val cached = openMine()
        waitUntil { cached.cardManager.findModule("tools") != null }
        // Both cached items come back, so the count is 2.
        assertEquals(2, (cached.cardManager.findModule("tools") as DynamicLinearCard).itemCount)
    }
}
