/*
 * Shows PaySuccessCross's success dialog for an amount of 5.00 with a discount of 1.5 and checks
 * the text it binds. It then clicks the finish button and confirms the callbacks run only after
 * 400 ms, in the order onSuccess, onResult with the discount, then the finish block, with the
 * dialog dismissed.
 */
package com.cytavel.allpay

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cytavel.allpay.cross.PaySuccessCross
import com.cytavel.allpay.paycomponent.listener.PayResultDetailCallback
import com.cytavel.majia.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PaySuccessCrossTest {

    @Test
    fun finishButtonClosesAndReportsTheDiscount400msLater() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = ArrayList<String>()
        PaySuccessCross(activity, null).showSuccessDialog(object : PayResultDetailCallback() {
            override fun onSuccess() {
                events.add("ok")
            }

            override fun onResult(result: Map<String, Any?>) {
                events.add(result.toString())
            }
        }, mapOf("realAmount" to "5.00", "discountAmount" to "1.5"), { events.add("finish") })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("5.00", dialog.findViewById<TextView>(R.id.amountTv)!!.text.toString())
        assertEquals("已优惠1.5元", dialog.findViewById<TextView>(R.id.marketing_tv)!!.text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.compose_pay_tv)!!.visibility)
        dialog.findViewById<View>(R.id.actionTv)!!.performClick()
        // The paused looper moves 399 ms, just short of the delay, so nothing has run; one more
        // millisecond reaches 400 and all three callbacks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399))
        assertEquals(emptyList<String>(), events)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf("ok", "{discountAmount=1.5}", "finish"), events)
        assertEquals(false, dialog.isShowing)
    }
}
