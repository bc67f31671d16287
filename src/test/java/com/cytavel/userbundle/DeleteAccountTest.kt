/*
 * Walks the account cancellation route end to end against a local gateway. The test stores a login
 * record carrying a mobile number, points requests at standIn.url, and puts that mobile in the
 * gateway's users map. It then navigates to /user/cancellation, builds the started
 * DeleteAccountActivity, requests an SMS code, types the code the gateway recorded, submits, and
 * accepts the confirmation dialog. The gateway's deletedAccounts and users entries show whether
 * the delete happened, and the success page must be the next activity the application starts.
 */
package com.cytavel.userbundle

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.cytavel.backend.DeleteAccountActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.waitUntil
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.deleteaccount.check.DeleteAccountActivity
import com.cytavel.userbundle.business.deleteaccount.success.DeleteAccountSuccessActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest {
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()
    private val mobile = "13800000000"

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    /** The cancellation route: an SMS code to the account's mobile, checked, confirmed, then the delete; the success page follows. */
    @Test
    fun cancellationRouteChecksTheCodeThenDeletesTheAccount() {
        DeleteAccountActions.load()
        DBHelper.init(app)
        DBAccessor.getInstance().getUserAccessor().updateLoginInfo("{\"guid\":\"g1\",\"token\":\"t\",\"mobile\":\"$mobile\"}")
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "t"
        standIn.state["users"] = hashMapOf<String, Any?>(mobile to "g1")
        HelloRouter.init()
        // The router starts the page from the application context, so the intent is read from the
        // application's shadow, not from an activity.
        HelloRouter.navigate(app, "/user/cancellation")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(DeleteAccountActivity::class.java.name, intent.component?.className)
        // setup() runs the lifecycle through resume, unlike the create-only pages elsewhere in
        // these tests.
        val page = Robolectric.buildActivity(DeleteAccountActivity::class.java, intent).setup().get()

        page.findViewById<View>(R.id.delete_account_send_code_tv).performClick()
        // smsCodes is keyed by mobile and is absent until the gateway has sent a code, so the
        // nullable cast keeps the check false until then.
        waitUntil { (standIn.state["smsCodes"] as Map<*, *>?)?.containsKey(mobile) == true }
        // The code typed is the one the gateway stored, so its check passes on the server side.
        page.findViewById<EditText>(R.id.delete_account_code_et).setText((standIn.state["smsCodes"] as Map<*, *>)[mobile].toString())
        page.findViewById<View>(R.id.delete_account_submit_tv).performClick()
        // A dialog counts as the confirmation only if it is showing and has the positive button;
        // lastOrNull picks the newest such dialog.
        fun confirm() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.easy_dialog_positive) != null }
        waitUntil { confirm() != null }
        // Submitting the code only opens the confirmation; nothing is deleted before it is
        // accepted.
        assertNull(standIn.state["deletedAccounts"])
        confirm()!!.findViewById<View>(R.id.easy_dialog_positive).performClick()
        waitUntil { standIn.state["deletedAccounts"] != null }
        // The success page starts after the delete answer arrives, so it is awaited separately.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(DeleteAccountSuccessActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The delete removes the mobile from the gateway's users map.
        assertNull((standIn.state["users"] as Map<*, *>)[mobile])
    }
}
