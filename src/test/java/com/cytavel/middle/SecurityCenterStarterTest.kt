package com.cytavel.middle

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.SafetyActions
import com.cytavel.bundlelibrary.business.view.SwitchButton
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.SecurityCenterStarter
import com.cytavel.middle.securitycenter.activity.AutoShareSettingActivity
import com.cytavel.middle.securitycenter.activity.SCBeforeJourneyMainActivity
import com.cytavel.middle.securitycenter.activity.SCOneKeyCallPoliceActivity
import com.cytavel.middle.securitycenter.activity.SCRecordAuthActivity
import com.cytavel.middle.securitycenter.activity.SCTripRecordDetailsActivity
import com.cytavel.middle.securitycenter.activity.SCWebViewActivity
import com.cytavel.middle.securitycenter.vm.RecordDetailVm
import com.cytavel.router.HelloRouter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
// Screens are only started, not resumed (BaseActivity.onResume reaches UMeng, which fails JVM verification).
class SecurityCenterStarterTest {
    @get:Rule
    val gateway = SignedInGateway { SafetyActions.load() }
    private val standIn get() = gateway.standIn
    /**
     * Set in setUp before every test, so each test starts from a fresh host.
     */
    private lateinit var host: Activity

    @Before
    fun setUp() {
        HelloRouter.init()
        // Created only, so nothing in the host's resume path runs.
        host = Robolectric.buildActivity(Activity::class.java).create().get()
    }

    private fun idle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * The assertion runs first, so a wrong route fails here rather than later as a missing view or
     * failed build.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        assertEquals(cls.name, intent.component?.className)
        // Stops at visible, which attaches the views so findViewById and clicks work without a
        // resume.
        return Robolectric.buildActivity(cls, intent).create().start().visible().get()
    }

    @Test
    fun preTripPageShowsTipsAndSettingsAndOpensAutoShareWhichKeepsSwitchesOffWithoutContacts() {
        // Seeds one tip and one settings row titled Share with type 2. Clicking that row opens the
        // auto-share page below.
        standIn.state["securityCenter"] = mapOf("passengerTips" to listOf(mapOf("content" to "Sit in the back")),
            "ecsortSet" to mapOf("title" to "Settings", "setList" to listOf(mapOf("title" to "Share", "type" to 2))))
        // The inner sharing period starts at 21:00 and ends at 06:00, so its start hour is above
        // its end hour.
        standIn.state["autoShare"] = mapOf("innerStatus" to 1, "innerStartTime" to "21:00", "innerEndTime" to "06:00")
        SecurityCenterStarter.startBeforeJourneyPage(host, 1, 44)
        val page = open(SCBeforeJourneyMainActivity::class.java, shadowOf(host).nextStartedActivity)
        val tip = page.findViewById<TextView>(R.id.tvTip1)
        // The tips arrive from an asynchronous request, so the test waits until the text is filled
        // in.
        idle { tip.text.isNotEmpty() }
        assertEquals("Sit in the back", tip.text.toString())

        val rv = page.findViewById<RecyclerView>(R.id.rvSettings)
        // Measuring and laying out by hand gives the RecyclerView its view holders. Without a
        // layout pass, findViewHolderForAdapterPosition(0) would return null.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The settings row opens its page for a result, so the intent is taken from the for-result
        // queue.
        val share = open(AutoShareSettingActivity::class.java, shadowOf(page).nextStartedActivityForResult.intent)
        val inner = share.findViewById<TextView>(R.id.tvInnerTime)
        idle { inner.text.isNotEmpty() }
        // Start hour not below the end hour: the period ends the next day.
        assertEquals(share.getString(R.string.sc_order_share_time_tomorrow, "21:00", "06:00"), inner.text.toString())
        val cross = share.findViewById<SwitchButton>(R.id.switchCross)
        cross.isChecked = true // no emergency contacts: the switch goes back and nothing is saved
        assertFalse(cross.isChecked)
        assertNull((standIn.state["autoShare"] as Map<*, *>)["crossStatus"])
    }

    @Test
    fun withAnOrderTheStarterOpensTheH5SafeCentreWithTheOrder() {
        // Given an order, the starter routes to SCWebViewActivity instead of the native pre-trip
        // page.
        SecurityCenterStarter.startBeforeJourneyPage(host, 2, 44, "o1", "Ann", null)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(SCWebViewActivity::class.java.name, intent.component?.className)
        assertEquals("o1", intent.getStringExtra("orderGuid"))
        // The default of 0 tells an absent extra apart from the -1 the starter puts in.
        assertEquals(-1, intent.getIntExtra("orderStatus", 0))
    }

    @Test
    fun recordConsentSkipsThePageWhenNoneIsDueElseRoutesToIt() {
        standIn.state["soundAuthStatus"] = "1"
        // runBlocking is needed because getRecordStatus is a suspend function.
        assertTrue(runBlocking { SecurityCenterStarter.getRecordStatus() }.data)
        standIn.state["soundAuthStatus"] = "2"
        assertFalse(runBlocking { SecurityCenterStarter.getRecordStatus() }.data)

        val results = mutableListOf<Int>()
        val listener = object : SecurityCenterStarter.OnSecurityCenterCompleteListener {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                // -1 marks a result with no data or without a resultAuth extra.
                results += data?.getIntExtra("resultAuth", -1) ?: -1
            }
            override fun onArrival() {}
            override fun onLost() {}
        }
        SecurityCenterStarter.startRecordAuthPage(host, 1, "1001", 1, "o1", 50, listener)
        idle { results.isNotEmpty() }
        assertEquals(listOf(1), results)

        standIn.state["recordAuth"] = mapOf("visible" to true, "title" to "Record the trip?",
            "buttons" to listOf(mapOf("type" to "1", "label" to "Later"), mapOf("type" to "2", "label" to "Open")))
        SecurityCenterStarter.startRecordAuthPage(host, 1, "1001", 1, "o1", 50, listener)
        // The page is started only after an asynchronous request, so the test waits for the intent
        // to appear.
        idle { shadowOf(host).peekNextStartedActivityForResult() != null }
        val consent = open(SCRecordAuthActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
        // The scene number passed to the starter reaches the page unchanged.
        assertEquals("1001", consent.intent.getStringExtra("sceneNo"))
    }

    @Test
    fun onlyAgreeTappedBesideAgreeAndOpenHandsBackOnlyAgree() {
        // Buttons of type 2 and 3 are offered. The type 3 label appears on record_auth_cancel.
        standIn.state["recordAuth"] = mapOf("visible" to true, "title" to "Record the trip?",
            "buttons" to listOf(mapOf("type" to "2", "label" to "Open"), mapOf("type" to "3", "label" to "Agree only")))
        SecurityCenterStarter.startRecordAuthPage(host, 1, "1001", 1, "o1", 50, object : SecurityCenterStarter.OnSecurityCenterCompleteListener {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
            override fun onArrival() {}
            override fun onLost() {}
        })
        idle { shadowOf(host).peekNextStartedActivityForResult() != null }
        val consent = open(SCRecordAuthActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
        // Ticks the agreement first, as the page requires before a choice counts.
        consent.findViewById<View>(R.id.ivChooseCar).performClick()
        consent.findViewById<TextView>(R.id.record_auth_cancel).apply { assertEquals("Agree only", text.toString()) }.performClick()
        // The page sets its result and finishes after the tap, so the test waits for isFinishing.
        idle { consent.isFinishing }
        assertEquals(1, shadowOf(consent).resultIntent.getIntExtra("resultAuth", -1)) // 2 is agree and open
    }

    @Test
    fun aRecordingSwitchTheServerCouldNotTurnOnIsShownOff() {
        SecurityCenterStarter.startTripRecordDetails(host, 1, "o1", null, 50)
        val page = open(SCTripRecordDetailsActivity::class.java, shadowOf(host).nextStartedActivity)
        val switch = page.findViewById<SwitchButton>(R.id.record_detail_switch)
        switch.setCheckedNoEvent(true) // turned on with the permission given: the page tells the server
        standIn.stop() // which cannot be reached
        // ViewModelProviders.of(page) returns the instance scoped to this page, which holds the
        // switch state shown above.
        ViewModelProviders.of(page).get(RecordDetailVm::class.java).updateSoundStatus("o1", true)
        idle { !switch.isChecked }
        assertFalse(switch.isChecked)
    }

    @Test
    fun oneKeyPoliceDialsAndSavesTheCallWithTheOrder() {
        // Grants location permissions for the location the police page starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION)
        ConfigCenterManager.init(RuntimeEnvironment.getApplication()) // as the start does: the page starts location
        SecurityCenterStarter.startOneKeyCallPolice(host, 1, 44, "o1", "Ann", 50)
        val police = open(SCOneKeyCallPoliceActivity::class.java, shadowOf(host).nextStartedActivity)
        police.findViewById<TextView>(R.id.tvCallPolice).performClick()
        assertEquals("tel:110", shadowOf(police).nextStartedActivity.data.toString())
        idle { (standIn.state["policeCalls"] as? List<*>)?.size == 2 }
        val calls = standIn.state["policeCalls"] as List<*>
        assertEquals(listOf("o1", "o1"), calls.map { (it as Map<*, *>)["orderGuid"] })
        assertTrue(calls.any { (it as Map<*, *>)["orderStatus"] == police.getString(R.string.sc_order_progress) })
    }
}
