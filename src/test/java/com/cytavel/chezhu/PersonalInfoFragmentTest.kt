/*
 * Seeds the "CytaVelMaJia" preferences with a login JSON, then hosts PersonalInfoFragment in a
 * plain FragmentActivity. It checks the masked mobile, that the privacy item opens WebActivity,
 * and that logout hides the tip and empties the stored account.
 */
package com.cytavel.chezhu

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cytavel.chezhu.business.PersonalInfoFragment
import com.cytavel.chezhu.business.WebActivity
import com.cytavel.chezhu.common.SPHandle
import com.cytavel.majia.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersonalInfoFragmentTest {

    @Test
    fun signedInMobileIsMaskedAndLogoutClearsIt() {
        // The fragment reads the mobile from this key's JSON in the "CytaVelMaJia" file.
        SPHandle(RuntimeEnvironment.getApplication(), "CytaVelMaJia")
            .putString("key_login_account", "{\"mobile\":\"13812345678\"}")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its views can be found right away.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PersonalInfoFragment()).commitNow()

        // For "13812345678" the first three and last four digits are kept and the middle four
        // become asterisks.
        assertEquals("138****5678", activity.findViewById<TextView>(R.id.loginTip).text.toString())
        activity.findViewById<View>(R.id.llQuestionPrivacy).performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.tv_logout).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loginTip).visibility)
        // After logout the stored account reads back as an empty string.
        assertEquals("", SPHandle(activity, "CytaVelMaJia").getString("key_login_account"))
    }
}
