/*
 * Checks the home-dialog handler registered under "helloCommand" as it reads a pin code from the
 * clipboard and shows that code's prize. GatewayStandIn state maps the code "HELLO-5" to activity
 * "a1", and maps that activity to a prize. The callback records each outcome of the handler as a
 * word in events, so the whole run can be checked as one ordered list. Wallet actions, the
 * database, FetchManager and the gateway URL property are all set up before the activity is built
 * and the handler is fetched.
 */
package com.cytavel.userbundle.business.clip

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserWalletActions
import com.cytavel.dbbundle.DBHelper
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogCallback
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PinCodeDialogTest {
    /**
     * Started when the test instance is built, so each test gets its own GatewayStandIn; tearDown
     * stops it.
     */
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()
    private val events = ArrayList<String>()
    private val callback = object : IHomeDialogCallback {
        override fun onShow() { events.add("show") }
        override fun proceed() { events.add("proceed") }
        override fun skip(reason: String) { events.add("skip") }
        override fun interrupt() { events.add("interrupt") }
    }

    @After
    fun tearDown() = standIn.stop()

    /**
     * Polls for up to ten seconds, sleeping 20 ms and draining the main looper each time, until
     * events holds at least count entries. On timeout it returns without error and leaves the
     * following assertions to report the failure.
     */
    private fun waitFor(count: Int) {
        val end = System.currentTimeMillis() + 10000
        while (events.size < count && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun copiedPinCodeShowsItsPrizeOnceAndAnUnknownOneIsSkipped() {
        UserWalletActions.load()
        DBHelper.init(app)
        FetchManager.getInstance().init(app)
        // Set after FetchManager is initialised and before any request is made, so the handler's
        // requests go to the GatewayStandIn URL.
        System.setProperty("cytavel.gateway.url", standIn.url)
        standIn.state["pinCodes"] = mapOf("HELLO-5" to mapOf("activityCode" to "a1", "channelCode" to "c1"))
        standIn.state["prizeAwards"] = mapOf("a1" to mapOf("prizeName" to "5元骑行券", "prizeType" to 1, "worth" to "5"))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", "HELLO-5"))
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the activity before setup, so that the AppCompat views inflate with
        // it.
        controller.get().setTheme(R.style.AppTheme_NoTitleActivity)
        val activity = controller.setup().get()
        val handler = HelloRouter.getService(IHomeDialogHandler::class.java, "helloCommand")

        // First intercept: the clipboard holds "HELLO-5", so the handler shows PinCodeAwardDialog
        // and reports show.
        handler.intercept(activity, null, callback)
        waitFor(1)
        val dialog = activity.supportFragmentManager.findFragmentByTag("PinCodeAwardDialog") as PinCodeAwardDialog
        shadowOf(Looper.getMainLooper()).idle()
        // The prize name comes from prizeAwards through the activity code "a1" that pinCodes gives
        // for "HELLO-5".
        assertEquals("5元骑行券", dialog.view!!.findViewById<TextView>(R.id.couponTitleTv).text.toString())
        // Dismissing the dialog is what produces the proceed event.
        dialog.view!!.findViewById<android.view.View>(R.id.dismissIv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The same code a second time is skipped, and "OTHER", which has no entry in pinCodes, is
        // skipped too, giving four events in all.
        handler.intercept(activity, null, callback)
        clipboard.setPrimaryClip(ClipData.newPlainText("", "OTHER"))
        handler.intercept(activity, null, callback)
        waitFor(4)
        assertEquals(listOf("show", "proceed", "skip", "skip"), events)
    }
}
