package com.cytavel.userbundle

import android.app.Activity
import android.os.Looper
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserAccountActions
import com.cytavel.backend.findText
import com.cytavel.backend.waitUntil
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.router.HelloRouter
import com.cytavel.user.service.IUserModuleService
import com.cytavel.userbundle.remote.UserModuleServiceImpl
import com.sankuai.waimai.router.service.ServiceLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UserProtocolServiceTest {
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UserAccountActions.load()
        DBHelper.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        DBAccessor.getInstance().getUserAccessor().clearToken()
        FetchProxy.config.authInfo.token = null
        // As the user services' router registration (ServiceInit_883b) puts it.
        ServiceLoader.put(IUserModuleService::class.java, "USERModuleServiceImplKey", UserModuleServiceImpl::class.java, false)
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
        DBAccessor.getInstance().getUserAccessor().clearToken()
    }

    /**
     * The service needs a live activity to show its dialog on, so each call builds a bare Activity
     * first.
     */
    private fun check(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HelloRouter.getService(IUserModuleService::class.java)!!.userProtocolService.checkProtocolUpdate(activity)
        return activity
    }

    @Test
    fun changedAgreementAsksUntilAgreed() {
        standIn.state["protocolChange"] = mapOf("describe" to "隐私政策更新", "url" to "https://h5/p", "guid" to "p2", "startTime" to "1", "name" to "《隐私政策》")
        check()
        // Idling the main looper runs any queued work before the signed-out assertion, so a late
        // dialog would still be seen.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull("no dialog while signed out", ShadowDialog.getLatestDialog())

        // The user counts as signed in only with the token stored both in the database and in the
        // fetch config.
        DBAccessor.getInstance().getUserAccessor().updateLoginInfo("{\"token\":\"t\",\"guid\":\"u1\"}")
        FetchProxy.config.authInfo.token = "t"
        check()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val decor = dialog.window!!.decorView
        // "不同意" is searched for before "同意", since findText on "同意" alone might otherwise match
        // the disagree button.
        findText(decor, "不同意")!!.performClick()
        assertTrue("disagreeing keeps the dialog", dialog.isShowing)
        findText(decor, "同意")!!.performClick()
        waitUntil { standIn.state["protocolAgreed"] != null && !dialog.isShowing }
        assertFalse(dialog.isShowing)
        assertEquals(listOf("p2"), standIn.state["protocolAgreed"])
    }
}
