/*
 * Checks which page UserGlobalReceiver opens for identity-verification notices of type
 * "type.autonym" by calling onReceive directly with built intents. The application's queue of
 * started activities shows the effect: status 3 opens AutonymResultActivity, status 0 opens
 * SuccessActivity with the autonym_less_than_16 message, and status 1 or a missing status starts
 * nothing.
 */
package com.cytavel.userbundle

import android.content.Intent
import com.cytavel.majia.R
import com.cytavel.userbundle.business.autonym.result.AutonymResultActivity
import com.cytavel.userbundle.receiver.UserGlobalReceiver
import com.cytavel.userbundle.scsshow.SuccessActivity
import com.cytavel.userbundle.scsshow.model.entity.SuccessInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserGlobalReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    // As the tab service's local registration delivers it (that host is not in the build yet).
    private fun notify(vararg status: Int?): Intent? {
        // Every status is delivered before the queue is read, so notify(1, null) returns null only
        // if neither notice started an activity.
        status.forEach {
            val intent = Intent(UserGlobalReceiver.ACTION_NOTIFY).putExtra("type", "type.autonym")
            // A null entry leaves the status extra out entirely.
            if (it != null) intent.putExtra("status", it)
            UserGlobalReceiver().onReceive(app, intent)
        }
        // Takes the earliest started intent off the application's queue, or null when none was
        // started.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun autonymNoticesOpenTheirResultPages() {
        val failed = notify(3)!!
        assertEquals(AutonymResultActivity::class.java.name, failed.component!!.className)
        assertEquals(3, failed.getIntExtra("autonymResult", 0))
        // Masking with the two flags checks that both are set while ignoring any other flags on
        // the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP, failed.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP))

        val underAge = notify(0)!!
        assertEquals(SuccessActivity::class.java.name, underAge.component!!.className)
        val info = underAge.getSerializableExtra(SuccessActivity.KEY_SUCCESS_INFO) as SuccessInfo
        assertEquals(app.getString(R.string.autonym_less_than_16), info.message)
    }

    @Test
    fun otherOrMissingStatusesShowNothing() {
        assertNull(notify(1, null))
    }
}
