package com.cytavel.middle

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.business.view.SwitchButton
import com.cytavel.backend.SafetyActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.middle.securitycenter.view.SCSafeGuaranteeView
import com.cytavel.middle.securitycenter.vm.SafeGuaranteeVm
import java.time.Duration
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.activity.SCFaceAuthActivity
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.securitycenter.SecurityCenterManger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SecurityCenterFaceTest {

    @get:Rule
    val gateway = SignedInGateway { SafetyActions.load() }
    private val standIn get() = gateway.standIn

    @Test
    fun faceCheckPageOpensThroughTheRouterAndGoesOnOnlyOnceTheAgreementIsTicked() {
        // The router must be set up before the manager can resolve the face-check activity name.
        HelloRouter.init()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(SCFaceAuthActivity::class.java.name, SecurityCenterManger.getFaceAuthActivityName())

        // The second of the three items, "id", is expected in tv_dec_second below.
        SecurityCenterManger.openFaceAuthActivity(host, arrayOf("name", "id", "photo"), "https://rules.example/face")
        val controller = Robolectric.buildActivity(SCFaceAuthActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val page = controller.get()
        assertTrue(page.findViewById<TextView>(R.id.tv_dec_second).text.contains("id"))

        // Confirming before the agreement is ticked shows one toast. The page is still open after
        // a pause and resume.
        page.findViewById<TextView>(R.id.face_auth_confirm).performClick()
        assertEquals(1, ShadowToast.shownToastCount())
        controller.pause().resume()
        assertFalse(page.isFinishing)

        // ivChooseCar is the agreement tick on this page. Once it is set, confirm finishes the
        // page.
        page.findViewById<android.view.View>(R.id.ivChooseCar).performClick()
        page.findViewById<TextView>(R.id.face_auth_confirm).performClick()
        controller.pause().resume()
        assertTrue(page.isFinishing)

        // The declaration needs three items to describe; with fewer the page closes at once.
        SecurityCenterManger.openFaceDeclareActivity(host, arrayOf("name"), "https://rules.example/face")
        // create() alone is enough here, because the page is already finishing straight after it.
        assertTrue(Robolectric.buildActivity(SCFaceAuthActivity::class.java, shadowOf(host).nextStartedActivity).create().get().isFinishing)
    }

    @Test
    fun guaranteePanelStaysHiddenUntilTheTripHasAGuaranteeToShow() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val panel = SCSafeGuaranteeView(host).also { host.setContentView(it) }

        panel.initView("o1", null, 1, 1)
        idle { false }
        assertEquals(View.GONE, panel.visibility)

        // One INSURE item with a title. A second initView loads it again, and the panel turns
        // visible with that title.
        standIn.state["safeGuarantee"] = mapOf("guaranteeTitle" to "Trip cover", "guaranteeItem" to listOf(mapOf("itemId" to "INSURE", "itemName" to "Insurance")))
        panel.initView("o1", null, 1, 1)
        idle { panel.visibility == View.VISIBLE }
        assertEquals("Trip cover", panel.findViewById<TextView>(R.id.recyclerViewTopTitleView).text.toString())
    }

    @Test
    fun aRecordingSwitchTheServerCouldNotTurnOnIsShownOffOnThePanel() {
        standIn.state["safeGuarantee"] = mapOf("guaranteeTitle" to "Trip cover", "guaranteeItem" to listOf(mapOf("itemId" to "SOUND_RECORD", "itemName" to "Recording")))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        SCSafeGuaranteeView(host).also { host.setContentView(it) }.initView("o1", null, 50, 1)
        val rv = host.findViewById<RecyclerView>(R.id.recyclerViewTopView)
        idle { rv.findViewHolderForAdapterPosition(0) != null } // laid out: the panel has shown the switch off
        val switch = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<SwitchButton>(R.id.record_detail_switch)
        switch.setCheckedNoEvent(true) // turned on with the permission given: the panel tells the server
        standIn.stop() // which cannot be reached
        ViewModelProvider(host).get(SafeGuaranteeVm::class.java).updateSoundStatus("o1", true)
        // Waits for the failed update to turn the switch back off; the assertion below fails if it
        // never does.
        idle { !switch.isChecked }
        assertFalse(switch.isChecked)
    }

    private fun idle(until: () -> Boolean) {
        // idleFor moves the looper's fake clock by 10 ms, while the real sleep lets background
        // threads run.
        val end = System.currentTimeMillis() + 2000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
