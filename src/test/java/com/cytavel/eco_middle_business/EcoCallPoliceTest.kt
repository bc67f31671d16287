package com.cytavel.eco_middle_business

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.SafetyActions
import com.cytavel.eco_middle_business.business.securitycenter.EcoOneKeyCallPoliceActivity
import com.cytavel.eco_middle_business.data.business.security.model.PassengerOrderDetail
import com.cytavel.majia.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EcoCallPoliceTest {
    @get:Rule
    val gateway = SignedInGateway { SafetyActions.load() }
    private val standIn get() = gateway.standIn

    @Test
    fun passengerPoliceCallDialsSavesTheCallAndTextsWithTheTripState() {
        val host = Robolectric.buildActivity(Activity::class.java).create().get()
        EcoOneKeyCallPoliceActivity.start(host, 1, PassengerOrderDetail(orderGuid = "o1", status = 50))
        // The screen is built from the intent the host actually fired, so the extras written by
        // start reach it as they would in the app.
        val police = Robolectric.buildActivity(EcoOneKeyCallPoliceActivity::class.java, shadowOf(host).nextStartedActivity)
            .create().start().visible().get()
        police.findViewById<TextView>(R.id.tvCallPolice).performClick()
        assertEquals("tel:110", shadowOf(police).nextStartedActivity.data.toString())
        // The call and SMS records arrive asynchronously. The loop advances the main looper in 10
        // ms steps for at most 5 seconds and never fails on its own, so a missing key shows up as
        // a failure in the assertions below.
        val end = System.currentTimeMillis() + 5000
        while ((standIn.state["policeCalls"] == null || standIn.state["policeSms"] == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        // single() requires exactly one saved call, and the SMS check below requires exactly one
        // SMS, so a duplicate send fails here as well as a missing one.
        assertEquals("o1", ((standIn.state["policeCalls"] as List<*>).single() as Map<*, *>)["paxJourneyGuid"])
        val sms = (standIn.state["policeSms"] as List<*>).single() as Map<*, *>
        assertEquals("o1", sms["paxJourneyGuid"])
        assertEquals(police.getString(R.string.eco_order_progress), sms["from"])
        assertEquals(police.getString(R.string.eco_passenger), sms["type"])
    }
}
