package com.cytavel.eco_middle_business

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.backend.EcoPayPhoneActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.eco_middle_business.business.pay.EcoPayer
import com.cytavel.eco_middle_business.business.pay.model.EcoPayEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EcoPayerTest {
    @get:Rule
    val gateway = SignedInGateway { EcoPayPhoneActions.load() }
    private val state get() = gateway.standIn.state

    /** Runs the main looper (its clock too, for the status polling) until [done] holds. */
    private fun idleUntil(done: () -> Boolean) {
        // Each pass advances the looper clock by 250 ms, so polling delays inside the payer elapse
        // without real waiting. The wall-clock limit is 10 seconds, and there is no failure on
        // timeout.
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(5)
        }
    }

    private fun payer() = EcoPayer.newInstance(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())

    /**
     * amount is the string 1250 here and comes back as the Int 1250 in the success pair. The free
     * flag sets both freePay and autoFreePay.
     */
    private fun entity(free: Boolean) = EcoPayEntity().apply {
        paxOrderGuid = "o1"; amount = "1250"; freePay = free; autoFreePay = free
    }

    @Test
    fun freePayPrePaysThenPollsTheStatusUntilPaid() {
        // With statuses 1, 1 and 2 seeded, exactly three status checks are made before the success
        // value appears.
        state["freePayStatuses"] = mutableListOf(1, 1, 2)
        val payer = payer()
        payer.pay(entity(true))
        idleUntil { payer.paySuccessLiveData.value != null }
        assertEquals(Pair(true, 1250), payer.paySuccessLiveData.value)
        assertEquals(3, state["freePayChecks"])
        // Only one pre-pay request is recorded, and it carries freePay true.
        assertEquals(true, (state["prePays"] as List<*>).filterIsInstance<Map<*, *>>().single()["freePay"])
    }

    @Test
    fun aFailedFreePayFallsBackToPayingByHandAndHuazhiErrorsGoToTheirOwnSignal() {
        // A single seeded status of -1 ends polling after one check. The outcome then arrives on
        // payResultLiveData as Triple(true, null, null) instead of as a success.
        state["freePayStatuses"] = mutableListOf(-1)
        val payer = payer()
        payer.pay(entity(true))
        idleUntil { payer.payResultLiveData.value != null }
        assertEquals(Triple(true, null, null), payer.payResultLiveData.value)
        assertEquals(1, state["freePayChecks"])

        state["prePayError"] = 620
        val refused = payer()
        refused.pay(entity(false))
        idleUntil { refused.errorLiveData.value == true }
        assertEquals(true, refused.prePayErrorLiveData.value)
        assertNull(refused.paySuccessLiveData.value)
    }
}
