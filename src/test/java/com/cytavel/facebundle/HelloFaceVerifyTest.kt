package com.cytavel.facebundle

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.cytavel.facebundle.custom.HelloFaceVerifyAct
import com.cytavel.facebundle.model.FaceAuthConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HelloFaceVerifyTest {
    /** FaceAuth refuses a start within 3.2 s of the last one; other tests start it too. */
    @org.junit.After
    fun forgetTheStart() = FaceAuth::class.java.getDeclaredField("lastAuthTime").apply { isAccessible = true }.setLong(FaceAuth, 0L)

    /** HELLO_BIO_AUTH opens the video check for the transaction; leaving it from the retain dialog fails the auth as a cancel. */
    @Test
    fun leavingTheVideoCheckReportsUserCancel() {
        FaceAuth::class.java.getDeclaredField("lastAuthTime").apply { isAccessible = true }.setLong(FaceAuth, 0L)
        val caller = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val data = """{"transactionId":"t9","provider":"HELLO_BIO_AUTH","requestData":{"commonInitData":
            {"authAgreementResponse":{"status":0}},"helloBioRequestData":{"rsaPublicKey":"k","faceVerifyType":0}}}"""
        var result: Pair<String?, String?>? = null
        FaceAuth.start(FaceAuthConfig(caller, data), object : IFaceAuth.OnAuthListener {
            override fun onAuthResult(code: String?, message: String?) {
                result = code to message
            }
        })
        ShadowLooper.idleMainLooper()
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals("t9", started.intent.getStringExtra(HelloFaceVerifyAct.EXTRA_REQUEST_TRANSACTION_ID))

        val verify = Robolectric.buildActivity(HelloFaceVerifyAct::class.java, started.intent).setup().get()
        verify.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Activity.RESULT_OK, shadowOf(verify).resultCode)

        shadowOf(caller).receiveResult(started.intent, shadowOf(verify).resultCode, shadowOf(verify).resultIntent)
        ShadowLooper.idleMainLooper()
        assertEquals("-2" to "use cancel", result)
    }
}
