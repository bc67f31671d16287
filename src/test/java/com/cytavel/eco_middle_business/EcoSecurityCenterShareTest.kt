package com.cytavel.eco_middle_business

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.SafetyActions
import com.cytavel.backend.waitUntil
import com.cytavel.eco_middle_business.business.securitycenter.EcoSecurityCenterMainActivity
import com.cytavel.eco_middle_business.business.securitycenter.EcoSecurityCenterManager
import com.cytavel.eco_middle_business.business.securitycenter.dialog.EcoOrderShareSelectDialog
import com.cytavel.eco_middle_business.data.business.security.model.EcoDriverInfo
import com.cytavel.eco_middle_business.data.business.security.model.PassengerOrderDetail
import com.cytavel.eco_middle_business.data.business.security.model.PaxProcessingInfo
import com.cytavel.majia.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EcoSecurityCenterShareTest {
    @get:Rule
    val gateway = SignedInGateway { SafetyActions.load() }
    private val standIn get() = gateway.standIn

    @Test
    fun passengerSharesTheTripBySmsWithTheShareLink() {
        // domain is the link expected in the SMS body; originDomain and picture are seeded but not
        // checked here.
        standIn.state["shareConfig"] = mapOf("domain" to "https://s.example/t1", "originDomain" to "https://o.example/t1", "picture" to "")
        // The journey for o1 carries the plate and driver name that fill the SMS template, while
        // the local order holds only the driver guid.
        standIn.state["journeys"] = mapOf("o1" to mapOf("orderGuid" to "o1", "status" to 30,
            "driverInfo" to mapOf("vehiclePlateNum" to "A12345", "name" to "Wang", "driverGuid" to "d1")))
        val host = Robolectric.buildActivity(Activity::class.java).create().get()
        val order = PassengerOrderDetail(orderGuid = "o1", status = 30, driverInfo = EcoDriverInfo(driverGuid = "d1"))
        // Launches through the manager so the main screen gets the same extras as in the app, and
        // the started intent is then replayed to build it.
        EcoSecurityCenterManager.startMainActivityWithOrder(host, 1, bean = order)
        val main = Robolectric.buildActivity(EcoSecurityCenterMainActivity::class.java, shadowOf(host).nextStartedActivity)
            .create().start().resume().visible().get()
        main.findViewById<ViewGroup>(R.id.llShareOrder).performClick()
        val end = System.currentTimeMillis() + 5000
        // Picks the last shown dialog that contains the share item container, so other dialogs
        // shown on the way are ignored. The loop waits up to 5 seconds for that dialog to be
        // showing.
        fun panel() = ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<ViewGroup>(R.id.share_item_container) != null }
        while (panel()?.isShowing != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        val dialog = panel()!!
        val items = dialog.findViewById<ViewGroup>(R.id.share_item_container)
        // Three share items are expected. The one at index 1 starts the SMS intent, whose sms_body
        // is the template filled with the plate, the name and the domain link, and the panel is
        // closed after the pick.
        assertEquals(3, items.childCount)
        items.getChildAt(1).performClick()
        val sms = shadowOf(main).nextStartedActivity
        assertEquals(main.getString(R.string.eco_passenger_share_sms_title, "A12345", "Wang", "https://s.example/t1"), sms.getStringExtra("sms_body"))
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun orderPickedBeforeThePageGoesToTheBackgroundClosesItsListWhenTheRequestsReturn() {
        // setup leaves the host resumed, so the later pause and stop move it to the background.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Two orders give the picker two rows. Idling the looper lets the list lay them out before
        // they are counted.
        val dialog = EcoOrderShareSelectDialog.newInstance(arrayListOf(PaxProcessingInfo("o1"), PaxProcessingInfo("o2")))
        dialog.show(host.get().supportFragmentManager)
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, list.childCount)
        val orders = list.adapter as BaseQuickAdapter<*, *>
        // The item listener is called directly for position 0, the way a tap on the first row
        // would call it.
        orders.onItemClickListener.onItemClick(orders, list, 0)
        // The host is moved to the background after the pick, and the dialog is still expected to
        // leave the fragment manager. waitUntil polls for that before the assertion.
        host.pause().stop()
        waitUntil { !dialog.isAdded }
        assertTrue(!dialog.isAdded)
    }
}
