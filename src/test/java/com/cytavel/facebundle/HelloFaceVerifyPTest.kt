package com.cytavel.facebundle

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Base64
import android.view.KeyEvent
import com.cytavel.backend.FaceProcessActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.waitUntil
import com.cytavel.facebundle.custom.BaseFaceAct
import com.cytavel.facebundle.custom.HelloFaceVerifyActP
import com.cytavel.facebundle.custom.RESULT_KEY_DATA
import com.cytavel.facebundle.custom.RESULT_KEY_IS_SUCCEED
import com.cytavel.facebundle.custom.RESULT_KEY_MESSAGE
import com.cytavel.facebundle.util.EncryptU
import java.io.File
import java.security.KeyPairGenerator
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The second video check, started with the extras it reads (no program screen opens it). The camera is a device:
 * the filmed video is a file put where the recorder writes; the rest runs the screen's own paths.
 */
@RunWith(RobolectricTestRunner::class)
class HelloFaceVerifyPTest {
    @get:Rule
    val gateway = SignedInGateway { FaceProcessActions.load() }

    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()

    /** Back -> retain dialog -> film again -> countdown -> the video is submitted, then its verdict queried (until the screen ends or shows another dialog). */
    private fun filmAndSubmit(type: Int = 0): HelloFaceVerifyActP {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(RuntimeEnvironment.getApplication(), HelloFaceVerifyActP::class.java)
            .putExtra(HelloFaceVerifyActP.EXTRA_TRANSACTION_ID, "t7")
            .putExtra(HelloFaceVerifyActP.EXTRA_RSA_PUBLIC_KEY, Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP))
            .putExtra(HelloFaceVerifyActP.EXTRA_BASE_NET_JSON, """{"token":"t1","clientId":"c1"}""")
            .putExtra(HelloFaceVerifyActP.EXTRA_ENV_TAG, "pro").putExtra(HelloFaceVerifyActP.EXTRA_VERIFY_TYPE, type)
        val screen = Robolectric.buildActivity(HelloFaceVerifyActP::class.java, intent).setup().get()
        val video = File.createTempFile("face", ".mp4").apply { writeText("frames") }
        BaseFaceAct::class.java.getDeclaredField("outputFilePath").apply { isAccessible = true }.set(screen, video.path)
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
        val retain = ShadowDialog.getLatestDialog() as AlertDialog
        retain.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); screen.isFinishing || ShadowDialog.getLatestDialog() !== retain }
        return screen
    }

    /** The video goes up AES-encrypted under a fresh key that only the RSA private key unwraps; a passed verdict succeeds. */
    @Test
    fun filmedVideoIsSubmittedWithItsKeyWrappedAndPasses() {
        val screen = filmAndSubmit()

        val sent = FaceProcessActions.processes(gateway.standIn.state).values.single()
        assertEquals("t1", sent["token"])
        val ext = sent["extInfo"] as Map<*, *>
        val privateKey = Base64.encodeToString(keys.private.encoded, Base64.NO_WRAP)
        val aesKey = EncryptU.decryptRsaWithPrivateKey(ext["userEncryptAESKey"].toString(), privateKey)!!
        assertEquals("frames", EncryptU.decryptAes(ext["videoStr"].toString(), aesKey))
        val result = shadowOf(screen).resultIntent
        assertEquals(true, result.getBooleanExtra(RESULT_KEY_IS_SUCCEED, false))
        assertEquals(1, result.getIntExtra(RESULT_KEY_DATA, 0))
    }

    /** With the default verify type, a verdict other than passed ends the check as failed with that status. */
    @Test
    fun failedVerdictEndsTheCheckWithItsStatus() {
        gateway.standIn.state["faceAuthStatus"] = 3
        val result = shadowOf(filmAndSubmit()).resultIntent
        assertEquals(false, result.getBooleanExtra(RESULT_KEY_IS_SUCCEED, true))
        assertEquals(3, result.getIntExtra(RESULT_KEY_DATA, 0))
        assertEquals("verify failed", result.getStringExtra(RESULT_KEY_MESSAGE))
    }

    /** Another verify type: a failed verdict shows the failed dialog, whose "later" ends the check with that status. */
    @Test
    fun failedVerdictOfAnotherTypeShowsTheFailedDialog() {
        gateway.standIn.state["faceAuthStatus"] = 3
        val screen = filmAndSubmit(type = 1)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(3, shadowOf(screen).resultIntent.getIntExtra(RESULT_KEY_DATA, 0))
    }
}
