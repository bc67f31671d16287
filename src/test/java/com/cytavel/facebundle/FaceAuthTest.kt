/*
 * Starts FaceAuth directly with JSON config whose agreement status is already 0, and records the
 * code and message passed to the listener. Each test resets the private lastAuthTime field of the
 * shared FaceAuth object to 0 by reflection before start. Each test also idles the main looper
 * before reading the result.
 */
package com.cytavel.facebundle

import android.Manifest
import android.os.Looper
import com.cytavel.facebundle.model.FaceAuthConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaceAuthTest {

    @Test
    fun unknownProviderWithAgreementDoneReportsMinus10001() {
        // The provider is the lowercase string tencent and there is no provider-specific request
        // data. The listener is expected to get code -10001.
        val data = """{"transactionId":"t1","provider":"tencent",
            "requestData":{"commonInitData":{"authAgreementResponse":{"status":0}}}}"""
        var result: Pair<String?, String?>? = null
        FaceAuth::class.java.getDeclaredField("lastAuthTime").apply { isAccessible = true }.setLong(FaceAuth, 0L)
        FaceAuth.start(FaceAuthConfig(RuntimeEnvironment.getApplication(), data), object : IFaceAuth.OnAuthListener {
            override fun onAuthResult(code: String?, message: String?) {
                result = code to message
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("-10001", result?.first)
    }

    @Test
    fun tencentCheckThatCannotSignInReportsTheSdkError() {
        // Same provider in upper case, with its request data and the camera permission granted.
        // The expected answer is code -1 with the message face check not available.
        val data = """{"transactionId":"t2","provider":"TENCENT","requestData":{"commonInitData":
            {"authAgreementResponse":{"status":0}},"tencentRequestData":{"orderNo":"o1","appId":"a1","videoMode":0}}}"""
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        var result: Pair<String?, String?>? = null
        FaceAuth::class.java.getDeclaredField("lastAuthTime").apply { isAccessible = true }.setLong(FaceAuth, 0L)
        FaceAuth.start(FaceAuthConfig(app, data), object : IFaceAuth.OnAuthListener {
            override fun onAuthResult(code: String?, message: String?) {
                result = code to message
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("-1" to "face check not available", result)
    }
}
