package com.cytavel.userbundle.business.autonym

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.UserCertActions
import com.cytavel.backend.waitUntil
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.majia.R
import com.cytavel.userbundle.business.autonym.status.AutonymStatusActivity
import com.cytavel.userbundle.business.autonym.system.AutonymActivity
import com.cytavel.userbundle.business.autonym.system.AutonymFastActivity
import com.cytavel.userbundle.business.certificatedoublelangphone.CertificateDoubleLangPhotoActivity
import com.cytavel.userbundle.business.certificatephone.CertificatePhotoActivity
import com.cytavel.userbundle.business.certificatephone.UserBackCameraActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CertificationPagesTest {
    @get:Rule
    val gateway = SignedInGateway { UserCertActions.load() }
    private val state get() = gateway.standIn.state
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ConfigCenterManager.init(app)
        // Granted up front so tapping a card side goes straight to the chooser and camera rather
        // than a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun statusPage(): AutonymStatusActivity {
        // Only created, not resumed; the filled phone info text is taken as the sign that the
        // page's data has loaded.
        val page = Robolectric.buildActivity(AutonymStatusActivity::class.java).create().get()
        waitUntil { page.text(R.id.phone_info_edit_tv).isNotEmpty() }
        return page
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    // Takes one side's photo through the camera screen, as the device would answer it.
    private fun Activity.shoot(card: Int) {
        findViewById<View>(card).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val camera = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(UserBackCameraActivity::class.java.name, camera.component!!.className)
        // Writes a real 8 by 8 JPEG, so the page gets a file that exists and decodes rather than a
        // bare path.
        val file = File(cacheDir, "shot$card.jpg").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        // Returning imagePath is how the camera screen hands the shot back; without it the side is
        // marked as failed, as the second half of the hand-in test shows.
        shadowOf(this).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("imagePath", file.path))
    }

    @Test
    fun statusPageShowsTheIdentityChoosesACertificateAndOpensThePhotos() {
        state["certName"] = "张三"
        state["certId"] = "110***002X"
        val page = statusPage()
        assertEquals("张三", page.text(R.id.identity_name_tv))
        assertEquals(app.getString(R.string.person_phone_not_upload), page.text(R.id.phone_info_edit_tv))

        page.findViewById<View>(R.id.certificate_type).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        waitUntil { page.text(R.id.certificate_info_hint) == "双语身份证" }
        assertEquals("双语身份证", state["certTag"])

        page.findViewById<View>(R.id.phone_info_rl).performClick()
        assertEquals(CertificatePhotoActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun changingTheIdentityIsOfferedOnlyWhenTheServerAllowsIt() {
        state["certName"] = "张三"
        state["certId"] = "110***002X"
        state["certModifyError"] = 2017 to "修改次数已达上限"
        val page = statusPage()
        page.findViewById<View>(R.id.identity_info_rl).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertFalse(page.findViewById<View>(R.id.identity_info_edit_tv).isEnabled)
        // A refused change starts no page; a null queue proves it.
        assertTrue(shadowOf(page).nextStartedActivity == null)

        state.remove("certModifyError")
        // A new status page is built after the error is removed, so the change check runs again
        // and is allowed.
        val again = statusPage()
        again.findViewById<View>(R.id.identity_info_rl).performClick()
        waitUntil { shadowOf(again).peekNextStartedActivity() != null }
        val next = shadowOf(again).nextStartedActivity
        assertEquals(AutonymActivity::class.java.name, next.component!!.className)
        // The verification page is opened in modify mode with the current name filled in.
        assertEquals(AutonymFastActivity.OPEN_TYPE_MODIFY, next.getIntExtra("openType", 0))
        assertEquals("张三", next.getStringExtra("realName"))
    }

    @Test
    fun bothSidesMustBeShotBeforeThePhotosAreHandedIn() {
        state["ownerName"] = "张三"
        val page = Robolectric.buildActivity(CertificatePhotoActivity::class.java).create().get()
        page.shoot(R.id.id_card_people)
        // One side alone keeps the confirm button disabled; it enables only once both sides are
        // shot.
        assertFalse(page.findViewById<View>(R.id.autonym_confirm_tv).isEnabled)
        page.shoot(R.id.id_card_nation)
        assertTrue(page.findViewById<View>(R.id.autonym_confirm_tv).isEnabled)
        page.findViewById<View>(R.id.autonym_confirm_tv).performClick()
        waitUntil { page.findViewById<View>(R.id.ok_tv).visibility == View.VISIBLE }
        assertEquals(mapOf("front" to "https://images.standin/1.jpg", "back" to "https://images.standin/2.jpg"), state["certPhotos"])

        // A shot the camera could not keep marks that side, and the hand-in waits for it again.
        val other = Robolectric.buildActivity(CertificatePhotoActivity::class.java).create().get()
        other.shoot(R.id.id_card_people)
        other.findViewById<View>(R.id.id_card_nation).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // An OK result with no imagePath is the camera giving no file, which must mark that side
        // with a warning.
        shadowOf(other).receiveResult(shadowOf(other).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.id_card_warning).visibility)
        assertFalse(other.findViewById<View>(R.id.autonym_confirm_tv).isEnabled)
    }

    /** The camera screen hands the camera a file of the app's provider and returns the full-size photo written there. */
    @Test
    fun theCameraScreenReturnsTheFullSizePhotoTheCameraWrote() {
        // cardType 1 is passed as the status page would; the camera is asked for as soon as the
        // screen is created.
        val screen = Robolectric.buildActivity(UserBackCameraActivity::class.java,
            Intent(app, UserBackCameraActivity::class.java).putExtra("cardType", 1)).create().get()
        val camera = shadowOf(screen).nextStartedActivityForResult
        // The output uri is the file the camera is told to fill, so the test writes through it
        // instead of returning data.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera app writes its photo to the file the uri names (the provider's "cache" root).
        File(app.cacheDir, output.lastPathSegment!!).writeBytes(ByteArray(300_000))
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        // 300000 bytes back means the returned path points at the file the camera wrote and not at
        // a smaller thumbnail.
        assertEquals(300_000L, File(UserBackCameraActivity.getImagePath(shadowOf(screen).resultIntent)!!).length())
    }

    /** The page is recreated (a turn of the phone) while the camera is open; the shot still lands on the side tapped. */
    @Test
    fun aShotLandsOnTheTappedSideAfterThePageIsRecreated() {
        // Both photo pages must keep the tapped side through recreation, so the same steps run on
        // each.
        for (type in listOf(CertificatePhotoActivity::class.java, CertificateDoubleLangPhotoActivity::class.java)) {
            val controller = Robolectric.buildActivity(type).setup()
            controller.get().findViewById<View>(R.id.id_card_nation).performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
            val camera = shadowOf(controller.get()).nextStartedActivityForResult
            // Recreation replaces the activity, so the side tapped before it must survive in saved
            // state rather than in a field.
            controller.recreate()
            val file = File(app.cacheDir, "turned.jpg").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
            // The result goes to the new instance with the original request code, as the system
            // would deliver it after a turn.
            shadowOf(controller.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, Intent().putExtra("imagePath", file.path))
            // The class name in the message shows which of the two pages failed.
            assertEquals(type.simpleName, View.VISIBLE, controller.get().findViewById<View>(R.id.id_nation_camera_edit).visibility)
        }
    }

    @Test
    fun bilingualCardIsReadThenHandedInAndAnswersOk() {
        state["certName"] = "张三"
        val caller = Robolectric.buildActivity(Activity::class.java).create().get()
        // Launching through the static launch method checks the intent it builds, which the page
        // is then created from.
        CertificateDoubleLangPhotoActivity.launch(caller)
        val page = Robolectric.buildActivity(CertificateDoubleLangPhotoActivity::class.java, shadowOf(caller).nextStartedActivity).create().get()
        page.shoot(R.id.id_card_people)
        page.shoot(R.id.id_card_nation)
        page.findViewById<View>(R.id.autonym_confirm_tv).performClick()
        waitUntil { page.findViewById<View>(R.id.next_tv).visibility == View.VISIBLE }
        // No photos are uploaded at the read step; the upload happens only after next is clicked.
        assertEquals(null, state["certPhotos"])
        page.findViewById<View>(R.id.next_tv).performClick()
        waitUntil { page.findViewById<View>(R.id.ok_tv).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.ok_tv).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertTrue(state["certPhotos"] != null)
    }
}
