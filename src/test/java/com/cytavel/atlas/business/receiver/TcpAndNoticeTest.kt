/*
 * Drives two receivers' paths through the program. The first test sends socket-kit TCP broadcasts
 * with different notify codes and bodies. It checks the local coupon QR broadcast, the coupon
 * popup window and sign-out. The second test calls SystemNoticeHelper.intercept with a recording
 * home-dialog callback, first with notifications enabled and then disabled. It then clicks the
 * dialog's cancel text to see the queue continue.
 */
package com.cytavel.atlas.business.receiver

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.atlas.business.push.systemnotice.SystemNoticeHelper
import com.cytavel.backend.findText
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TcpAndNoticeTest {

    /**
     * A getter, not a stored value, so every access reads the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** What the socket kit broadcasts; the manifest's TcpReceiver takes it. */
    private fun push(code: String, body: String) {
        app.sendBroadcast(Intent("com.talrelia.cksocketkit.socketmanager.action_tcp_notify")
            .putExtra("com.talrelia.cksocketkit.socketmanager.notifyCode", code)
            .putExtra("com.talrelia.cksocketkit.socketmanager.notifyBody", body))
        // Idling the main looper lets the receiver handle the broadcast before the next push or
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tcpCodesLogOutShowTheCouponAndBroadcastTheQrCode() {
        DBHelper.init(app)
        // A signed-in user with token t1, so the final sign-out push has a token to clear.
        DBAccessor.getInstance().userAccessor.updateLoginInfo("{\"guid\":\"g1\",\"token\":\"t1\",\"mobile\":\"138\"}")
        var qrCodeBroadcasts = 0
        // Counts broadcasts on the coupon QR action delivered through LocalBroadcastManager, not
        // the system broadcast path.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { qrCodeBroadcasts++ }
        }, IntentFilter("com.talrelia.coupon.qrcode"))

        push("9001", "{\"code\":5001}")
        push("9001", "{\"code\":9001}")
        // Under notify code 9001 only the body whose own code is also 9001 gives a QR broadcast;
        // the 5001 body gives none, so the count is one.
        assertEquals(1, qrCodeBroadcasts)

        push("1005", "{\"code\":1,\"msg\":\"no\"}")
        // A 1005 push whose body code is 1 opens no popup; the one with code 5001 does, and its
        // title view shows the body's msg.
        assertNull(shadowOf(app).latestPopupWindow)
        push("1005", "{\"code\":5001,\"msg\":\"coupon\"}")
        val popup = shadowOf(app).latestPopupWindow
        assertEquals("coupon", popup.contentView.findViewById<TextView>(R.id.app_push_title).text.toString())

        push("0000", "")
        // Notify code 0000 with an empty body signs the user out, leaving no stored token.
        assertNull(DBAccessor.getInstance().userAccessor.token)
    }

    @Test
    fun closedNotificationsAskOnceAndCancelGoesOnWithTheQueue() {
        // Records the home dialog queue's callbacks in order; isPageVisible always answers true.
        val events = mutableListOf<String>()
        val callback = object : IHomeDialogCallback {
            override fun onShow() { events += "show" }
            override fun proceed() { events += "proceed" }
            override fun skip(reason: String) { events += "skip" }
            override fun interrupt() { events += "interrupt" }
            override fun isPageVisible() = true
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SystemNoticeHelper().intercept(activity, null, callback)
        // While notifications are still enabled, the helper calls skip at once and shows nothing.
        assertEquals(listOf("skip"), events)

        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // With notifications switched off, the same helper shows its dialog once the main looper
        // runs, recorded as show.
        SystemNoticeHelper().intercept(activity, null, callback)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("skip", "show"), events)
        val cancel = app.getString(R.string.app_str_notice_switch_close_cancel_text)
        // The cancel button is found by its string resource text in the latest dialog's view tree;
        // clicking it calls proceed so the queue goes on.
        findText(ShadowDialog.getLatestDialog().window!!.decorView, cancel)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("skip", "show", "proceed"), events)
        // The helper has also written a cache time key into its own preferences,
        // sp_system_notice_switch.
        assertTrue(app.getSharedPreferences("sp_system_notice_switch", 0).contains("key_sp_system_notice_switch_config_cache_time"))
    }
}
