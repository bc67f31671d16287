/*
 * Sends the broadcasts that the app's through-message receiver handles and checks what they leave
 * behind. A message JSON with code 3001 posts a notification carrying its content, while code 5
 * posts nothing. A firm-token result is written to the sp_hello_bike_app preferences. The send
 * helper restricts each broadcast to this package and idles the main looper, so the receiver has
 * finished before any assertion.
 */
package com.cytavel.atlas.business.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.cytavel.dbbundle.DBHelper
import com.cytavel.publicbundle.sp.SPHandle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThroughMessageReceiverTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun send(intent: Intent) {
        // setPackage keeps the broadcast to this app, and idling the looper delivers it
        // synchronously for the checks that follow.
        app.sendBroadcast(intent.setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPassedThroughCreditMessageBecomesANotificationAndTheFirmTokenIsKept() {
        send(Intent("cytavel.message.received")
            .putExtra("content_message_content", """{"code":3001,"content":"积分已到账"}"""))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(manager).allNotifications
        assertEquals(1, posted.size)
        assertEquals("积分已到账", posted[0].extras.getString(Notification.EXTRA_TEXT))

        // Code 5 is not turned into a notification, so the count stays at the single one posted
        // above.
        send(Intent("cytavel.message.received").putExtra("content_message_content", """{"code":5,"content":"x"}"""))
        assertEquals(1, shadowOf(manager).allNotifications.size)

        // DBHelper is initialised only here, before the token broadcast; the two messages above
        // were handled without it.
        DBHelper.init(app)
        send(Intent("cytavel.firm.token.result").putExtra("content_token_result_firm", "HUAWEI"))
        val sp = SPHandle.getInstance(app, "sp_hello_bike_app")
        assertEquals("HUAWEI", sp.getString("key_sp_push_firm", null))
        // The channel key reads back as an empty string rather than the null default, so an entry
        // for it exists after the firm result even though the broadcast carries no channel.
        assertEquals("", sp.getString("key_sp_push_channel", null))
    }

    @Test
    fun eachNotificationOpensItsOwnMessage() {
        val older = """{"code":3001,"content":"older"}"""
        send(Intent("cytavel.message.received").putExtra("content_message_content", older))
        send(Intent("cytavel.message.received").putExtra("content_message_content", """{"code":3001,"content":"newer"}"""))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single fails unless exactly one notification shows "older", so each message must post
        // its own notification rather than the newer replacing the older.
        val tapped = shadowOf(manager).allNotifications.single { it.extras.getString(Notification.EXTRA_TEXT) == "older" }
        // The tapped notification's pending intent must carry the older message's own JSON under
        // content_notification_msg, not the latest one.
        assertEquals(older, shadowOf(tapped.contentIntent).savedIntent.getStringExtra("content_notification_msg"))
    }
}
