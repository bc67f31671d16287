/*
 * Robolectric test that the "personCenter/myInfo" route opens SetInfoActivity with the signed-in
 * user's profile. The SignedInGateway rule loads the SetInfo and Safety actions and exposes
 * standIn. The test seeds its "mineInfo" and "hitchAuditStatus" entries before navigating. A
 * hand-written poll waits for both the nickname and the driver audit text. The test then checks
 * the shown fields, the driver row's click target and the hidden student row.
 */
package com.cytavel.userbundle.business.setinfo

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.backend.SafetyActions
import com.cytavel.backend.SetInfoActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SetInfoTest {
    @get:Rule
    val gateway = SignedInGateway { SetInfoActions.load(); SafetyActions.load() }
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun myInfoRouteShowsTheSignedInUsersProfile() {
        // Status 1 is expected to show the hitch_certified text in the driver row.
        gateway.standIn.state["hitchAuditStatus"] = 1
        gateway.standIn.state["mineInfo"] = hashMapOf<String, Any?>("nickName" to "Ada", "createDate" to "2020-01-02",
            "realName" to "A L", "accountStatus" to 0, "certStatus" to 1, "sex" to 1)

        HelloRouter.init()
        HelloRouter.navigate(app, "personCenter/myInfo")
        val page = Robolectric.buildActivity(SetInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val nickName = page.findViewById<TextView>(R.id.nickNameTv)
        // Polls for up to 10 seconds, every 20 ms, until both the nickname and the driver status
        // are in, so neither assertion below runs before its data.
        val end = System.currentTimeMillis() + 10000
        val driver = page.findViewById<TextView>(R.id.driverAuditTv)
        while ((nickName.text.isEmpty() || driver.text != app.getString(R.string.hitch_certified)) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals("Ada", nickName.text.toString())
        assertEquals("2020-01-02", page.findViewById<TextView>(R.id.createDateTv).text.toString())
        // certStatus 1 is expected to show the person_autonym text.
        assertEquals(app.getString(R.string.person_autonym), page.findViewById<TextView>(R.id.autonymTv).text.toString())
        assertEquals(app.getString(R.string.hitch_certified), driver.text.toString())
        // A certified driver's row leads to the driver-auth tab of the portal page.
        page.findViewById<View>(R.id.driverAuditLlt).performClick()
        assertEquals(PortalActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        // No student entry for this place: the row stays hidden.
        assertEquals(View.GONE, page.findViewById<View>(R.id.studentCertLlt).visibility)
    }
}
