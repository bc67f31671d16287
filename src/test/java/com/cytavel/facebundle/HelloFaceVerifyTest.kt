/*
 * Drives the video face check under Robolectric. FaceAuth.start parses a JSON request whose
 * HELLO_BIO_AUTH provider makes it start HelloFaceVerifyAct. Each test builds that activity from
 * an intent, presses back and clicks a dialog button, idling the main looper after every step so
 * posted work runs. Two tests return the finished screen's result to the listener, once through a
 * calling FragmentActivity and once with only the application as context. The third fills the
 * intent by hand, sets a video file and lets the gateway rule's state force a failed verdict.
 */
package com.cytavel.facebundle

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.cytavel.backend.DriverAuthActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.waitUntil
import com.cytavel.facebundle.custom.BaseFaceAct
import com.cytavel.facebundle.custom.HelloFaceVerifyAct
import com.cytavel.facebundle.custom.RESULT_KEY_DATA
import com.cytavel.facebundle.model.FaceAuthConfig
import java.io.File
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

@RunWith(RobolectricTestRunner::class)
class HelloFaceVerifyTest {
    /**
     * The block loads DriverAuthActions for the rule; tests change the answers through
     * gateway.standIn.state, as with faceAuthStatus below.
     */
    @get:Rule
    val gateway = SignedInGateway { DriverAuthActions.load() }

    /** FaceAuth refuses a start within 3.2 s of the last one; other tests start it too. */
    @org.junit.After
    fun forgetTheStart() = FaceAuth::class.java.getDeclaredField("lastAuthTime").apply { isAccessible = true }.setLong(FaceAuth, 0L)

    /** HELLO_BIO_AUTH opens the video check for the transaction; leaving it from the retain dialog fails the auth as a cancel. */
    @Test
    fun leavingTheVideoCheckReportsUserCancel() {
        // Clearing before the start as well covers a start made by a test outside this class,
        // which this class's @After never resets.
        FaceAuth::class.java.getDeclaredField("lastAuthTime").apply { isAccessible = true }.setLong(FaceAuth, 0L)
        val caller = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // faceVerifyType 0 takes the default path, and the RSA key is only passed on as an extra
        // because this test never films.
        val data = """{"transactionId":"t9","provider":"HELLO_BIO_AUTH","requestData":{"commonInitData":
            {"authAgreementResponse":{"status":0}},"helloBioRequestData":{"rsaPublicKey":"k","faceVerifyType":0}}}"""
        // Stays null until the listener fires, so the final assert also proves the callback ran.
        var result: Pair<String?, String?>? = null
        FaceAuth.start(FaceAuthConfig(caller, data), object : IFaceAuth.OnAuthListener {
            override fun onAuthResult(code: String?, message: String?) {
                result = code to message
            }
        })
        ShadowLooper.idleMainLooper()
        // Robolectric only records the started intent, so the test builds the verify screen from
        // it below.
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals("t9", started.intent.getStringExtra(HelloFaceVerifyAct.EXTRA_REQUEST_TRANSACTION_ID))

        val verify = Robolectric.buildActivity(HelloFaceVerifyAct::class.java, started.intent).setup().get()
        // Back opens the retain dialog, and its negative button leaves the check.
        verify.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Leaving still ends with RESULT_OK, so the cancel reaches the listener through the result
        // intent and not a cancelled code.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).resultCode)

        // Replays the screen's result into the caller as the system would, so whatever FaceAuth
        // attached to the caller receives it.
        shadowOf(caller).receiveResult(started.intent, shadowOf(verify).resultCode, shadowOf(verify).resultIntent)
        ShadowLooper.idleMainLooper()
        assertEquals("-2" to "use cancel", result)
    }

    /** Started from the application (no screen to take a result), leaving the check still reports the cancel. */
    @Test
    fun checkStartedWithoutAScreenReportsToTheListener() {
        forgetTheStart()
        // With the application as context there is no screen to take a result, so the start is
        // recorded as a plain activity start on the application shadow.
        val app = RuntimeEnvironment.getApplication()
        val data = """{"transactionId":"t9","provider":"HELLO_BIO_AUTH","requestData":{"commonInitData":
            {"authAgreementResponse":{"status":0}},"helloBioRequestData":{"rsaPublicKey":"k","faceVerifyType":0}}}"""
        var result: Pair<String?, String?>? = null
        FaceAuth.start(FaceAuthConfig(app, data), object : IFaceAuth.OnAuthListener {
            override fun onAuthResult(code: String?, message: String?) {
                result = code to message
            }
        })
        ShadowLooper.idleMainLooper()
        val verify = Robolectric.buildActivity(HelloFaceVerifyAct::class.java, shadowOf(app).nextStartedActivity).setup().get()
        verify.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        // No result is replayed here, yet the listener still gets "-2", so the verify screen
        // reports without a caller screen.
        assertEquals("-2" to "use cancel", result)
    }

    /** Another verify type: a failed verdict shows the failed dialog, whose "later" ends the check with that status. */
    @Test
    fun failedVerdictOfAnotherTypeShowsTheFailedDialog() {
        gateway.standIn.state["faceAuthStatus"] = 3
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // faceVerifyType 1 takes the failed-dialog path instead of ending the check at once on a
        // failed verdict.
        val intent = Intent(app, HelloFaceVerifyAct::class.java).putExtra(HelloFaceVerifyAct.EXTRA_REQUEST_TRANSACTION_ID, "t9")
            .putExtra(HelloFaceVerifyAct.EXTRA_RSA_PUBLIC_KEY, "k").putExtra(HelloFaceVerifyAct.EXTRA_FACE_VERIFY_TYPE, 1)
        val verify = Robolectric.buildActivity(HelloFaceVerifyAct::class.java, intent).setup().get()
        val video = File.createTempFile("face", ".mp4").apply { writeText("frames") }
        // The screen uploads the file named by outputFilePath, which is declared on BaseFaceAct.
        // Reflection sets it there because no recorder runs.
        BaseFaceAct::class.java.getDeclaredField("outputFilePath").apply { isAccessible = true }.set(verify, video.path)
        verify.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
        // Kept for comparison: the wait ends once some other dialog is the latest.
        val retain = ShadowDialog.getLatestDialog() as AlertDialog
        retain.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Each round advances the looper by 500 ms so the countdown and upload callbacks run. The
        // loop ends when the failed dialog replaces the retain one.
        waitUntil { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); ShadowDialog.getLatestDialog() !== retain }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The negative button ("later") on the failed dialog ends the check with the gateway's
        // status 3 as the result data.
        assertEquals(3, shadowOf(verify).resultIntent.getIntExtra(RESULT_KEY_DATA, 0))
    }
}
