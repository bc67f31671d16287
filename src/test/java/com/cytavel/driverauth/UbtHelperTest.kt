/*
 * Checks that UbtHelper.hiUbtInit fills the UBTEventRecorder's global info with a 32-hex-digit
 * session id, the fixed utm source and a 32-hex-digit fingerprint hash. It also checks that a
 * second init keeps the same session id.
 */
package com.cytavel.driverauth

import com.cytavel.chezhu.business.UbtHelper
import com.talrelia.ckubt.UBTEventRecorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UbtHelperTest {

    @Test
    fun ubtStartsWithAStableSessionIdAndTheDeviceFingerprint() {
        val app = RuntimeEnvironment.getApplication()
        UbtHelper.hiUbtInit(app)
        val info = UBTEventRecorder.getInstance().ubtGlobalInfoConfig
        val ssid = info.ssid
        assertTrue(ssid.matches(Regex("[0-9a-f]{32}")))
        assertEquals("yingyongbao", info.utmSource)
        assertTrue(info.glbConfig["fingerPrintHash"]!!.matches(Regex("[0-9a-f]{32}")))
        // A repeated init is allowed and leaves ssid as it was.
        UbtHelper.hiUbtInit(app)
        assertEquals(ssid, UBTEventRecorder.getInstance().ubtGlobalInfoConfig.ssid)
    }
}
