/*
 * One test submits through EvaluationVM, made by EvaluationVMFactory, against the signed-in
 * gateway that the SignedInGateway rule provides, then reads the stored comment from its standIn
 * state. waitFor pumps the main looper until the view model reports back.
 */
package com.cytavel.vehicle.middle.evaluation

import android.os.Looper
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelProvider
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.VehicleActions
import com.cytavel.eco.data.model.ApiState
import com.cytavel.vehicle.middle.evaluation.vm.EvaluationVM
import com.cytavel.vehicle.middle.evaluation.vm.EvaluationVMFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EvaluationSubmitTest {
    @get:Rule
    val gateway = SignedInGateway { VehicleActions.load() }
    private val standIn get() = gateway.standIn

    /**
     * Polls for up to 10000 ms, idling the main looper and sleeping 20 ms each round; it does not
     * fail on timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    // The evaluation screen's view model (made by its factory) submits through the gateway: tags
    // joined, any non-passenger side sent as 2; a second comment on the same journey is refused.
    @Test
    fun submitIsSavedOnceAndARepeatIsAnError() {
        val vm = ViewModelProvider(ViewModelStore(), EvaluationVMFactory()).get(EvaluationVM::class.java)
        vm.setTypes(4, 3)
        var submitted = false
        // Any emission of submitResult counts as the submit having finished.
        vm.submitResult.observeForever { submitted = true }
        vm.submitEvaluation("pj1", "dj1", "p1", "d1", 5, "good", listOf("on time", "clean"))
        waitFor { submitted }
        @Suppress("UNCHECKED_CAST")
        val saved = (standIn.state["comments"] as Map<String, Map<String, Any?>>)["pj1-dj1-2"]!!
        assertEquals("on time,clean", saved["tag"])
        assertEquals(5, (saved["score"] as Number).toInt())

        vm.submitEvaluation("pj1", "dj1", "p1", "d1", 4, "again", listOf("x"))
        // The repeat on the same journey ends in ERROR, and the code carried is 1001.
        waitFor { vm.state.value == ApiState.State.ERROR }
        assertEquals(ApiState.State.ERROR, vm.state.value)
        assertTrue(vm.state.value!!.code == 1001)
    }
}
