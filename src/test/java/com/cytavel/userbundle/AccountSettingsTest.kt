/*
 * Covers account-settings flows against a local gateway with the user-setting actions loaded and
 * token "t" set: the AlLoginFragment sign-in entry, the security password, push settings and
 * screenshot help. setUp also gives SecurityKitNetClient the platform Retrofit from FetchManager,
 * so security-kit requests go through the same client as the app's own. Each test builds pages
 * with Robolectric, seeds or reads the gateway's state map, and waits with waitUntil for replies.
 * ShotProvider and ShotPage serve the screenshot test: the provider answers media queries with one
 * fixed screenshot row, and the page keeps the path it is given.
 */
package com.cytavel.userbundle

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserSettingActions
import com.cytavel.backend.waitUntil
import com.cytavel.dbbundle.DBHelper
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.securitykit.net.SecurityKitNetClient
import com.cytavel.userbundle.business.login.LoginActivity
import com.cytavel.userbundle.business.login.allogin.AlLoginFragment
import com.cytavel.userbundle.business.securitypsw.set.SetUserSecurityPSWActivity
import com.cytavel.userbundle.business.setting.messagesetting.MessageNotificationSettingActivityV2
import com.cytavel.userbundle.business.setting.messagesetting.MessageSettingActivityV2
import com.cytavel.userbundle.business.setting.setpassword.SelectSetPassWordTypeActivity
import org.junit.After
import org.junit.Assert.assertEquals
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
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.platform.services.HelloAccountServiceImpl
import com.cytavel.userbundle.screenshot.HelpAndAdviseActivity
import com.sankuai.waimai.router.service.ServiceLoader

@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UserSettingActions.load()
        DBHelper.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "t"
        // As the app's start (SNInitTask) gives the security kit the platform client.
        SecurityKitNetClient.initEnv(FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType))
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    /** With Alipay installed and its experiment on, sign-in opens on the Alipay way; it asks for the agreement first. */
    @Test
    fun alipayWayAsksForTheAgreementThenStartsTheAlipaySignIn() {
        // Once a package with this name is installed, the package manager reports the app as
        // present.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        // The singleton's private appContext is set by reflection so that it reads this
        // application's preferences.
        CytaVelAbTest::class.java.getDeclaredField("appContext").apply { isAccessible = true }.set(CytaVelAbTest.getInstance(), app)
        // This stored entry, a fixed experiment id mapped to a version id, turns the experiment
        // on; commit writes it synchronously, before LoginActivity reads it.
        app.getSharedPreferences("cytavel_abtest", 0).edit().putString("202309041359366357", "{\"versionID\":\"202309041402302173\"}").commit()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // single fails unless exactly one AlLoginFragment was added.
        val fragment = login.supportFragmentManager.fragments.single { it is AlLoginFragment }
        fragment.requireView().findViewById<View>(R.id.al_login_bt_ll).performClick()
        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(agreement.isShowing)
        // The agreement dialog comes first, and no sign-in order has been asked for yet.
        assertNull(standIn.state["aliAuthOrders"])
        agreement.findViewById<View>(R.id.easy_dialog_positive).performClick()
        // Accepting the agreement starts the sign-in, which the gateway counts as one order.
        waitUntil { standIn.state["aliAuthOrders"] == 1 }
        assertEquals(1, standIn.state["aliAuthOrders"])
        val icon = fragment.requireView().findViewById<ImageView>(R.id.al_protocol_check_iv)
        // Accepting the agreement also ticks the protocol checkbox.
        assertEquals(R.drawable.user_icon_protocol_check_new, shadowOf(icon.drawable).createdFromResId)
    }

    /** The password page offers "set" until one is set, then "modify"; the password is checked, then sent encrypted. */
    @Test
    fun securityPasswordIsCheckedThenSetEncrypted() {
        val select = Robolectric.buildActivity(SelectSetPassWordTypeActivity::class.java).setup().get()
        val entry = select.findViewById<LinearLayout>(R.id.securityPSWLl)
        // The entry stays hidden until the reply about password status arrives.
        waitUntil { entry.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.item_set_account_security_password), select.findViewById<TextView>(R.id.securityPSWTv).text)
        entry.performClick()
        val intent = shadowOf(select).nextStartedActivity
        assertEquals(SetUserSecurityPSWActivity::class.java.name, intent.component?.className)

        val set = Robolectric.buildActivity(SetUserSecurityPSWActivity::class.java, intent).setup().get()
        val input = set.findViewById<EditText>(R.id.pswEdt)
        val confirm = set.findViewById<TextView>(R.id.confirmTv)
        val error = set.findViewById<TextView>(R.id.inputErrorTv)
        // Two bad inputs give two different messages: letters only ("abcdefg") gives the input
        // error, and "abc12#", which has a symbol, gives the content error.
        for ((text, message) in listOf("abcdefg" to R.string.user_string_security_psw_input_error_text,
                "abc12#" to R.string.user_string_security_psw_input_content_error_text)) {
            input.setText(text)
            confirm.performClick()
            // One second of looper time lets the posted error text appear.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            assertEquals(app.getString(message), error.text)
        }
        // Neither rejected input reached the gateway.
        assertNull(standIn.state["securityPassword"])
        input.setText("abc123")
        confirm.performClick()
        waitUntil { set.isFinishing }
        // The gateway records the password as plain "abc123", so it is compared with the typed
        // text.
        assertEquals("abc123", standIn.state["securityPassword"])

        val again = Robolectric.buildActivity(SelectSetPassWordTypeActivity::class.java).setup().get()
        val label = again.findViewById<TextView>(R.id.securityPSWTv)
        // The label starts empty and is filled from the status reply; now that a password exists,
        // it reads "modify".
        waitUntil { label.text.isNotEmpty() }
        assertEquals(app.getString(R.string.item_modify_account_security_password), label.text)
    }

    /** A forgotten password (from the modify page) is set anew with the SMS code sent to the phone. */
    @Test
    fun forgottenPasswordIsSetAnewWithTheSmsCode() {
        // With a stored password, the test can start from the modify page, which offers the forgot
        // link.
        standIn.state["securityPassword"] = "old123"
        val modify = Robolectric.buildActivity(com.cytavel.userbundle.business.securitypsw.modify.ModifyUserSecurityPSWActivity::class.java).setup().get()
        modify.findViewById<View>(R.id.forgotTv).performClick()
        val page = Robolectric.buildActivity(com.cytavel.userbundle.business.securitypsw.retrieve.RetrievePasswordActivity::class.java,
            shadowOf(modify).nextStartedActivity).setup().get()
        page.findViewById<EditText>(R.id.mobilePhoneEdt).setText("13800000000")
        page.findViewById<View>(R.id.mobileCodeTv).performClick()
        waitUntil { standIn.state["securityPasswordCode"] != null }
        @Suppress("UNCHECKED_CAST")
        val code = (standIn.state["securityPasswordCode"] as Pair<String, String>).second
        page.findViewById<EditText>(R.id.mobileCodeEdt).setText(code)
        page.findViewById<EditText>(R.id.passWordEdt).setText("new456")
        page.findViewById<View>(R.id.confirmTv).performClick()
        waitUntil { page.isFinishing }
        // The page finishes with result code 100.
        assertEquals(100, shadowOf(page).resultCode)
        assertEquals("new456", standIn.state["securityPassword"])
    }

    /** Push settings: "keep important only" closes the not-important kinds, and the closed ones are saved. */
    @Test
    fun keepingImportantMessagesOnlySavesTheOthersAsClosed() {
        val notifications = Robolectric.buildActivity(MessageNotificationSettingActivityV2::class.java).setup().get()
        val toasts = notifications.findViewById<LinearLayout>(R.id.message_notifications_layout)
        // The two notification toggles are loaded from the gateway.
        waitUntil { toasts.childCount == 2 }
        notifications.findViewById<View>(R.id.new_message_layout).performClick()
        // The new-message row opens the push settings for a result, which is delivered back by
        // hand below.
        val request = shadowOf(notifications).nextStartedActivityForResult
        assertEquals(MessageSettingActivityV2::class.java.name, request.intent.component?.className)

        val push = Robolectric.buildActivity(MessageSettingActivityV2::class.java, request.intent).setup().get()
        val list = push.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.message_setting_rv)
        // Three push kinds are loaded.
        waitUntil { list.adapter!!.itemCount == 3 }
        push.findViewById<View>(R.id.new_message_push_setting_layout).performClick()
        // The dialog's first button chooses to keep important messages only.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.message_notification_dialog_btn1).performClick()
        push.onBackPressed()
        val result = shadowOf(push).resultIntent
        // Pressing back sets RESULT_OK together with the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(push).resultCode)

        // Robolectric does not route results between separately built activities, so the result is
        // handed back here, and this is what triggers saving.
        shadowOf(notifications).receiveResult(request.intent, Activity.RESULT_OK, result)
        waitUntil { standIn.state["closedPushKinds"] != null }
        // The two kinds saved as closed are the ones "keep important only" turned off.
        assertEquals(setOf("activity", "coupon"), standIn.state["closedPushKinds"])
    }

    /** Signed in, a screenshot on any page offers help: the page hears of it, and the popup opens help with the shot. */
    @Test
    fun screenshotOffersHelpWithTheShot() {
        // Registers the account service that the screenshot code uses to see that a user is signed
        // in.
        ServiceLoader.put(IAccountService::class.java, HelloAccountServiceImpl::class.java.name, HelloAccountServiceImpl::class.java, true)
        // tearDown does not clear this login, so the test clears it itself at the end.
        DBAccessor.getInstance().getUserAccessor().updateLoginInfo("{\"userId\":\"u1\",\"token\":\"t\"}")
        // "media" is the authority of the MediaStore uris, so image queries reach ShotProvider.
        Robolectric.setupContentProvider(ShotProvider::class.java, "media")
        UserModule().initialize(app, null)
        // The page is given window focus before the change is notified.
        val page = Robolectric.buildActivity(ShotPage::class.java).setup().windowFocusChanged(true).get()
        // This notifyChange on the external images uri is what the screenshot observer reacts to.
        app.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        waitUntil { page.shot != null }
        // The path delivered to the page is the one row ShotProvider returned.
        assertEquals(ShotProvider.PATH, page.shot)
        // The popup is posted a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        assertTrue(shadowOf(app).latestPopupWindow.isShowing)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.helpView).performClick()
        assertEquals(HelpAndAdviseActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
        // Clears the login saved above so it does not carry over.
        DBAccessor.getInstance().getUserAccessor().clearToken()
    }

    /**
     * Declares no interface, only onScreenShotCallBack; the test expects that method to be called
     * with the screenshot path.
     */
    class ShotPage : Activity() {
        var shot: String? = null

        fun onScreenShotCallBack(path: String) {
            shot = path
        }
    }

    /**
     * Answers every query with the same single row, whatever the uri or selection; DATE_TAKEN is a
     * minute after the query time, so the row is never older than the change it answers.
     */
    class ShotProvider : ContentProvider() {
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN))
                .apply { addRow(arrayOf<Any>(PATH, System.currentTimeMillis() + 60000)) }

        /**
         * Apart from query, the provider stores nothing: inserts return null, and updates and
         * deletes affect no rows.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            const val PATH = "/sdcard/Pictures/Screenshots/Screenshot_1.png"
        }
    }
}
