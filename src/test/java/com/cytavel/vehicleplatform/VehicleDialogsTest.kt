/*
 * Checks two dialog fragments hosted in a Robolectric AppCompatActivity, advancing the paused main
 * looper by hand so countdown ticks and fragment transactions run only when a test asks. The first
 * test follows the countdown on the positive button of VehicleAlertDialog. The second checks that
 * OrderAuthCheckingDialog applies the button and mask styles given before show() and calls its
 * dismiss listener exactly once.
 */
package com.cytavel.vehicleplatform

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.majia.R
import com.cytavel.vehicleplatform.view.dialog.VehicleAlertDialog
import com.cytavel.vehicleplatform.view.dialog.auth.OrderAuthCheckingDialog
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ButtonListData
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.Mask
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VehicleDialogsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh activity and
     * fragment manager.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idle(seconds: Long = 0) {
        // Moves the looper clock forward by the given seconds and runs every task that falls due;
        // with the default 0 it runs only tasks already due, such as a pending show transaction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    @Test
    fun countdownDialogEnablesItsConfirmButtonWhenTheTimeIsUp() {
        val dialog = VehicleAlertDialog.doubleShortButtonInstance().apply {
            mainTitle = "title"
            positiveButtonText = "OK"
            isCountDownTimer = true
            // With timer = 2 the label should read "(2)OK" while disabled, "(1)OK" one second
            // later, and plain "OK", enabled, after the second tick.
            timer = 2
        }
        dialog.show(activity.supportFragmentManager, "alert")
        // show() commits its transaction asynchronously; idling runs it so requireView() has a
        // view to search.
        idle()
        val button = dialog.requireView().findViewById<TextView>(R.id.btPositiveShort)
        assertEquals("(2)OK", button.text.toString())
        assertFalse(button.isEnabled)
        idle(1)
        assertEquals("(1)OK", button.text.toString())
        idle(1)
        assertEquals("OK", button.text.toString())
        assertTrue(button.isEnabled)
    }

    @Test
    fun checkingDialogTakesServerStylesAndTellsItsDismissListener() {
        var dismissed = 0
        val dialog = OrderAuthCheckingDialog().apply {
            // The second gradient entry is not a parseable color, yet the dialog must still come
            // up with its title set to "Got it".
            setPositiveBtnStyle(ButtonListData().apply { title = "Got it"; gradientColors = arrayOf("#ff0088ff", "bad") })
            setMaskStyle(Mask().apply { alpha = 0.3 })
            userDismissListener = { dismissed++ }
        }
        dialog.show(activity.supportFragmentManager)
        idle()
        val view = dialog.requireView()
        assertEquals("Got it", view.findViewById<TextView>(R.id.btPositiveSingleLong).text.toString())
        // The test never sets content text, so this is the dialog's default content, and the main
        // title is expected to stay hidden.
        assertEquals("您的认证资料将在2个工作日内完成审核", view.findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals(android.view.View.GONE, view.findViewById<TextView>(R.id.tvMainTitle).visibility)
        // The mask alpha, given as the Double 0.3, must end up as the window's float dim amount,
        // compared within 0.001.
        assertEquals(0.3f, dialog.dialog!!.window!!.attributes.dimAmount, 0.001f)
        dialog.dismissDialog()
        // Dismissal also goes through a transaction, so the looper is idled before checking the
        // listener count and isAdded.
        idle()
        assertEquals(1, dismissed)
        assertFalse(dialog.isAdded)
    }
}
