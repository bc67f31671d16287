/*
 * Checks that SecurityHandler.init returns -1 for this configuration and never calls its token
 * callback, and that report can still be called afterwards.
 */
package com.bytedance.labcv.bytedcertsdk

import com.bytedance.labcv.bytedcertsdk.security.SecurityConfig
import com.bytedance.labcv.bytedcertsdk.security.SecurityHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecurityHandlerTest {

    @Test
    fun theStandInRefusesTheLicenceSoInitFailsAndReportsAreDropped() {
        val app = RuntimeEnvironment.getApplication()
        val handler = SecurityHandler()
        val tokens = mutableListOf<String>()
        assertEquals(-1, handler.init(app, SecurityConfig("cert-app", "licence", 1)) { tokens.add(it) })
        // The callback received no token from the failed init.
        assertEquals(emptyList<String>(), tokens)
        // a failed init is not kept: it is tried again, and refused again
        assertEquals(-1, handler.init(app, SecurityConfig("cert-app", "licence"), null))
        // Reporting after a failed init must not throw; nothing beyond that is checked.
        handler.report("face_verify")
    }
}
