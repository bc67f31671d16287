/*
 * Drives the sign-in screen's slide check against a GatewayStandIn made for each test instance and
 * stopped after each test. The test loads the gateway actions, initialises the database, the fetch
 * manager and the user module, and points the gateway URL property at the GatewayStandIn. It then
 * opens LoginActivity and shows the captcha for a phone number. It finds the picture and the
 * slider by child position. A slide to 30 is refused with a message, and a slide to 100 passes,
 * closes the dialog and leaves an SMS code stored for the number in the GatewayStandIn's state.
 */
package com.cytavel.swipecaptchaimpl

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.cytavel.backend.DeleteAccountActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserLoginActions
import com.cytavel.backend.waitUntil
import com.cytavel.dbbundle.DBHelper
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.swipecaptcha.view.SwipeCaptchaView
import com.cytavel.swipecaptchaimpl.listener.OnSwipeCaptchaListener
import com.cytavel.swipecaptchaimpl.view.SwipeCaptchaDialogFragment
import com.cytavel.userbundle.UserModule
import com.cytavel.userbundle.business.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelloSwipeCaptchaTest {
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    /** On the sign-in screen the gateway's slide check loads its picture; a wrong slide says so, the right one passes. */
    @Test
    fun theSlideCheckLoadsThenAWrongSlideIsRefusedAndTheRightOnePasses() {
        UserLoginActions.load()
        DeleteAccountActions.load()
        val app = RuntimeEnvironment.getApplication()
        DBHelper.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        UserModule().initialize(app, null)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val results = mutableListOf<Any>()
        HelloSwipeCaptcha(login).show("13800000002", object : OnSwipeCaptchaListener {
            override fun onSuccess() { results += "passed" }
            override fun onFail(code: Int, msg: String?) { results += code }
        })
        val dialog = login.supportFragmentManager.findFragmentByTag("swipeCaptchaDialog") as SwipeCaptchaDialogFragment
        val captcha = dialog.rootView.findViewById<SwipeCaptchaView>(R.id.swipeCaptchaView)
        // Child positions inside SwipeCaptchaView: 0 is the container holding the picture, 1 is
        // the slider and 2 is the message text read further down.
        val slider = captcha.getChildAt(1) as SeekBar
        val picture = (captcha.getChildAt(0) as ViewGroup).getChildAt(0) as ImageView
        waitUntil { picture.drawable != null }
        // Mimics a finished drag by setting the progress and then calling the seek bar's
        // registered onStopTrackingTouch directly.
        val slide = { x: Int -> slider.progress = x; shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider) }

        slide(30)
        waitUntil { (captcha.getChildAt(2) as TextView).text.isNotEmpty() }
        // A refused slide shows a message but reaches neither listener method and leaves the
        // dialog added.
        assertTrue(results.isEmpty() && dialog.isAdded)
        slide(100)
        waitUntil { results.isNotEmpty() }
        assertEquals(listOf<Any>("passed"), results)
        assertFalse(dialog.isAdded)
        @Suppress("UNCHECKED_CAST")
        assertTrue((standIn.state["smsCodes"] as Map<String, Any?>).containsKey("13800000002"))
    }
}
