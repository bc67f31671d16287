/*
 * Checks that DeviceUtils derives a device id from the Android id and saves it in shared
 * preferences.
 */
package com.bytedance.labcv.bytedcertsdk

import android.content.Context
import android.provider.Settings
import com.bytedance.labcv.bytedcertsdk.utils.DeviceUtils
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceUtilsTest {

    @Test
    fun deviceIdIsTheNameUuidOfAndroidIdAndIsStored() {
        val app = RuntimeEnvironment.getApplication()
        // A device answers System reads of android_id from Secure; Robolectric does not, so it is set in System
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        val id = DeviceUtils.getDeviceId(app)
        // nameUUIDFromBytes gives a name-based MD5 (version 3) UUID of the UTF-8 bytes, so the
        // same Android id always yields the same device id.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4".toByteArray()).toString(), id)
        // The id is stored under device_id in a preferences file whose name, device_id.xml,
        // includes the .xml suffix.
        val stored = app.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null)
        assertEquals(id, stored)
    }
}
