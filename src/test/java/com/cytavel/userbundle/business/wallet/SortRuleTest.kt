/*
 * Loads the coupon sort rules into SortRuleActivity and checks what leaving the page saves back to
 * the gateway. setUp seeds the expiring-first switch as on and three ordering rules of types 1, 2
 * and 3. The first test flips the switch and drags a rule before going back; the second leaves an
 * untouched page. Both read the gateway's "sortRule" entry afterwards: savedTypes() gives the
 * saved order, and a null entry shows nothing was written.
 */
package com.cytavel.userbundle.business.wallet

import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserWalletActions
import com.cytavel.backend.waitUntil
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.userbundle.business.wallet.withhold.couponsort.SortRuleActivity
import com.cytavel.userbundle.business.wallet.withhold.couponsort.adapter.SortRuleAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SortRuleTest {
    private val standIn = GatewayStandIn().start()

    @Before
    fun setUp() {
        UserWalletActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "token"
        standIn.state["sortRule"] = mapOf("useExpiringPriority" to true, "orderingRuleList" to listOf(
            mapOf("type" to 1, "info" to "面额大优先"), mapOf("type" to 2, "info" to "门槛低优先"), mapOf("type" to 3, "info" to "折扣优先")))
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    /**
     * Returns the type of each saved rule in order. The unchecked casts throw if sortRule is null
     * or holds other shapes, so call it only while a map is stored.
     */
    @Suppress("UNCHECKED_CAST")
    private fun savedTypes() = ((standIn.state["sortRule"] as Map<String, Any?>)["orderingRuleList"] as List<Map<String, Any?>>)
        .map { it["type"] }

    @Test
    fun rulesLoadAndLeavingSavesTheSwitchAndTheDraggedOrder() {
        val activity = Robolectric.buildActivity(SortRuleActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Three rows means the seeded rules have loaded.
        waitUntil { list.adapter!!.itemCount == 3 }
        val switch = activity.findViewById<SwitchCompat>(R.id.operateSwitch)
        // The switch starts on because useExpiringPriority was seeded true.
        assertTrue(switch.isChecked)

        // Turning the switch off and moving item 0 to 1 turns order 1, 2, 3 into 2, 1, 3.
        switch.isChecked = false
        (list.adapter as SortRuleAdapter).onItemMove(0, 1)
        (activity.findViewById<ViewGroup>(R.id.topBar)).getChildAt(0).performClick()
        // The first child of topBar is clicked as the back control; the activity finishing shows
        // leaving has completed.
        waitUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        @Suppress("UNCHECKED_CAST")
        assertEquals(false, (standIn.state["sortRule"] as Map<String, Any?>)["useExpiringPriority"])
        assertEquals(listOf<Any?>(2, 1, 3), savedTypes())
    }

    @Test
    fun leavingUntouchedSavesNothing() {
        // Reseeds with the switch off and the same types in order; savedTypes() here still reads
        // the setUp rules, so the order is 1, 2, 3.
        standIn.state["sortRule"] = mapOf("useExpiringPriority" to false, "orderingRuleList" to savedTypes().map { mapOf("type" to it) })
        val activity = Robolectric.buildActivity(SortRuleActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 3 }
        // Cleared after loading, so any save on leaving would write a new entry where none is
        // left.
        standIn.state["sortRule"] = null
        (activity.findViewById<ViewGroup>(R.id.topBar)).getChildAt(0).performClick()
        waitUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // Still null, so a page left unchanged sends nothing.
        assertEquals(null, standIn.state["sortRule"])
    }
}
