package com.cytavel.eco_middle_business

import android.app.Activity
import android.widget.TextView
import com.cytavel.backend.EcoPayPhoneActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.waitUntil
import androidx.lifecycle.ViewModelProvider
import com.cytavel.eco_middle_business.business.phone.EcoPhoneVMFactory
import com.cytavel.eco_middle_business.business.phone.verify.EcoVerifyCodeVm
import com.cytavel.eco_middle_business.business.phone.confirm.EcoPhoneVerifyActivity
import com.cytavel.eco_middle_business.business.phone.verify.EcoVerifyCodeActivity
import com.cytavel.majia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
// Screens are only started, not resumed (BaseActivity.onResume calls UMeng's MobclickAgent).
class EcoPhoneVerifyTest {
    @get:Rule
    val gateway = SignedInGateway { EcoPayPhoneActions.load() }
    private val state get() = gateway.standIn.state

    private fun codeScreen(): Pair<EcoPhoneVerifyActivity, EcoVerifyCodeActivity> {
        val verify = Robolectric.buildActivity(EcoPhoneVerifyActivity::class.java).create().start().get()
        verify.findViewById<TextView>(R.id.verifyNumTv).performClick()
        waitUntil { state["smsSent"] != null }
        waitUntil { shadowOf(verify).peekNextStartedActivityForResult() != null }
        val started = shadowOf(verify).nextStartedActivityForResult
        // The result request must target the code screen, which is then built from that same
        // intent.
        assertEquals(EcoVerifyCodeActivity::class.java.name, started.intent.component!!.className)
        return verify to Robolectric.buildActivity(EcoVerifyCodeActivity::class.java, started.intent).create().start().get()
    }

    @Test
    fun theSmsCodeEnteredOnTheCodeScreenConfirmsThePhone() {
        val (verify, code) = codeScreen()
        // The code is sent once, to 13800000000 only.
        assertEquals(listOf("13800000000"), state["smsSent"])
        code.onInputFinished("1234")
        waitUntil { code.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(code).resultCode)
        // The code screen's result is handed to the confirm screen by hand. On RESULT_OK the
        // confirm screen finishes with RESULT_OK itself.
        shadowOf(verify).receiveResult(code.intent, Activity.RESULT_OK, null)
        assertTrue(verify.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(verify).resultCode)
    }

    @Test
    fun aWrongCodeKeepsTheCodeScreen() {
        val (_, code) = codeScreen()
        code.onInputFinished("0000")
        // With the screen as owner, ViewModelProvider returns the instance already in the screen's
        // store, so verifySuccess is the value the screen observes.
        val vm = ViewModelProvider(code, EcoPhoneVMFactory())[EcoVerifyCodeVm::class.java]
        waitUntil { vm.verifySuccess.value != null }
        assertEquals(false, vm.verifySuccess.value)
        assertFalse(code.isFinishing)
    }
}
