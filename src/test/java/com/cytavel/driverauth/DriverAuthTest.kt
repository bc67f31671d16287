/*
 * Exercises the driver-auth helpers one at a time on Robolectric's shadow framework. The tests
 * cover camera size and orientation setup, the one-shot-per-preview rule of the camera manager,
 * the RSA and AES wrapping used for face video, and device info. They also cover the login account
 * read from shared preferences, and the OCR gateway, reply and scene-colour rules. The camera
 * tests open a shadow Camera, seed or rotate what it reports, and release it at the end.
 */
package com.cytavel.driverauth

import android.app.Activity
import android.hardware.Camera
import android.util.Base64
import android.view.Surface
import com.alnovel.business.driverauth.handle.BackgroundHandle
import com.cytavel.chezhu.camera.CameraConfigurationManager
import com.cytavel.chezhu.camera.CameraManager
import com.cytavel.chezhu.camera.OnCaptureCallback
import com.cytavel.facebundle.util.EncryptU
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.hitchplatform.UseInfoUtils
import com.cytavel.identityverify.util.PhoneInfoUtils
import com.cytavel.majia.R
import com.cytavel.ocr.model.OcrGetResponse
import com.cytavel.ocr.repo.network.UrlManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import java.security.KeyPairGenerator

@RunWith(RobolectricTestRunner::class)
class DriverAuthTest {

    @Test
    fun cameraSetupPicksSizesClosestToTheLandscapeScreen() {
        // Camera.open() under Robolectric gives a shadow camera whose parameters the test can
        // seed.
        val camera = Camera.open()
        val params = camera.parameters
        // initSupportedPreviewSizes starts the shadow's preview list empty, so only the two sizes
        // added next are offered to setupCamera.
        shadowOf(params).initSupportedPreviewSizes()
        shadowOf(params).addSupportedPreviewSize(1280, 720)
        shadowOf(params).addSupportedPreviewSize(1920, 1088)
        // Setting the parameters back makes the seeded list what setupCamera reads from the
        // camera.
        camera.parameters = params
        // The screen is given as 1080 wide by 1920 high and matched as landscape 1920x1080:
        // 1920x1088 differs only by 8 in height, while 1280x720 is 640 short in width, so
        // 1920x1088 is the preview size expected.
        CameraConfigurationManager().setupCamera(camera, 1080, 1920)
        val set = camera.parameters
        assertEquals(1920, set.previewSize.width)
        assertEquals(1088, set.previewSize.height)
        // Picture: the supported size nearest 1920x1080 (of 320x240, 640x480, 800x600).
        assertEquals(800, set.pictureSize.width)
        camera.release()
    }

    @Test
    fun backCameraOrientationCountersTheDisplayRotation() {
        // An empty Activity gives setCameraDisplayOrientation a window and display to read the
        // rotation from.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val camera = Camera.open()
        val manager = CameraConfigurationManager()
        // The expected values fit (sensor orientation minus display degrees plus 360) mod 360 with
        // a sensor orientation of 0: a rotation of 90 gives 270, and 0 gives 0.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90)
        manager.setCameraDisplayOrientation(activity, camera)
        assertEquals(270, shadowOf(camera).displayOrientation)
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0)
        manager.setCameraDisplayOrientation(activity, camera)
        assertEquals(0, shadowOf(camera).displayOrientation)
        camera.release()
    }

    @Test
    fun documentCameraTakesOneShotPerPreview() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val shots = mutableListOf<ByteArray>()
        // CameraManager.instance is shared, so the camera opened here is the one the later
        // takePicture, startPreview and releaseCamera calls act on.
        val manager = CameraManager.instance
        manager.openCamera(activity, android.view.SurfaceView(activity).holder, 1080, 1920)
        val callback = object : OnCaptureCallback {
            override fun onPictureToken(data: ByteArray) {
                shots.add(data)
            }
        }
        manager.takePicture(callback)
        // A second request before the preview is restarted delivers nothing, so the count stays at
        // 1.
        manager.takePicture(callback)
        assertEquals(1, shots.size)
        // Restarting the preview allows one more shot, which brings the count to 2.
        manager.startPreview()
        manager.takePicture(callback)
        assertEquals(2, shots.size)
        manager.releaseCamera()
        // After releaseCamera a capture request delivers no data, and the count stays at 2.
        manager.takePicture(callback)
        assertEquals(2, shots.size)
    }

    @Test
    fun faceVideoKeyIsWrappedWithRsaAndContentWithAes() {
        // A fresh 1024-bit RSA pair is made on each run, and both halves go to EncryptU as Base64
        // strings, the form its RSA methods take.
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        val pub = Base64.encodeToString(pair.public.encoded, Base64.DEFAULT)
        val priv = Base64.encodeToString(pair.private.encoded, Base64.DEFAULT)
        // The random key must be 16 characters, and the RSA round trip below has to return exactly
        // that string.
        val aesKey = EncryptU.generateRandomString()
        assertEquals(16, aesKey.length)
        val wrapped = EncryptU.encryptRsa(aesKey, pub)
        assertEquals(aesKey, EncryptU.decryptRsaWithPrivateKey(wrapped, priv))
        assertEquals("video", EncryptU.decryptAes(EncryptU.encryptAes("video", aesKey), aesKey))
        // No key: the data passes unencrypted; text that is no ciphertext decrypts to nothing.
        assertEquals(aesKey, EncryptU.encryptRsa(aesKey, null))
        assertNull(EncryptU.decryptRsaWithPrivateKey("bm90IHJzYQ==", priv))
        assertEquals("", EncryptU.decryptAes("bm90IGFlcw==", aesKey))
    }

    @Test
    fun phoneInfoRules() {
        // The MAC address is read only up to API 28.
        assertEquals("", PhoneInfoUtils.getMacAddress(RuntimeEnvironment.getApplication()))
        // The model string is checked to carry no space character.
        assertTrue(!PhoneInfoUtils.getModel().contains(' '))
    }

    @Test
    fun userInfoComesFromTheStoredLoginAccount() {
        val app = RuntimeEnvironment.getApplication()
        // Utils.init must come before SPUtils so the preference store has an application context.
        com.blankj.utilcode.util.Utils.init(app)
        // The key_login_account entry in this preference file is the JSON that UseInfoUtils reads
        // the token and guid from.
        val prefs = com.blankj.utilcode.util.SPUtils.getInstance("CytaVelMaJia")
        // The last argument commits the write at once, so the read right after sees it. An empty
        // account gives an empty token, not null or an exception.
        prefs.put("key_login_account", "", true)
        assertEquals("", UseInfoUtils.getInstance().getToken())
        // The token and guid come straight from the JSON's token and guid fields, and the other
        // fields are not needed for these two getters.
        prefs.put("key_login_account", """{"token":"t1","ticket":"k","guid":"g","mobile":"13812345678","userNewId":"u"}""", true)
        assertEquals("t1", UseInfoUtils.getInstance().getToken())
        assertEquals("g", UseInfoUtils.getInstance().getGuId())
    }

    @Test
    fun ocrRules() {
        // Gateway hosts: user uploads on BIKE, at the program's gateway setting; a biz type without a host throws.
        System.setProperty("cytavel.gateway.url.bike", "http://localhost:8381/")
        // The property value is returned as it stands, with the trailing slash kept.
        assertEquals("http://localhost:8381/", UrlManager.getInstance().getUrl(BizTypeEnum.BIKE))
        // The property is cleared so later tests do not pick up this host.
        System.clearProperty("cytavel.gateway.url.bike")
        // No host is set for EBIKE, so getUrl throws, and runCatching turns the throw into a
        // failed result.
        assertTrue(runCatching { UrlManager.getInstance().getUrl(BizTypeEnum.EBIKE) }.isFailure)
        // An OCR reply that does not decrypt gives no result.
        assertNull(OcrGetResponse.convert("not encrypted"))
        // Scene colours: 203 freight, 202 eco, anything else hitch.
        val handle = BackgroundHandle()
        assertEquals(R.color.driver_auth_0083FF, handle.createBackgroundInfo("203").color)
        assertEquals(R.drawable.eco_bg_ocr_confirm, handle.createBackgroundInfo("202").bgOcrConfirm)
        // A null scene counts as anything else, so createBackgroundInfo accepts a missing scene
        // and gives the hitch drawables.
        assertEquals(R.drawable.hitch_drawable_icon_corner, handle.createBackgroundInfo(null).iconCorner)
    }
}
