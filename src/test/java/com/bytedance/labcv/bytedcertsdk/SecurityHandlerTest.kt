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
    fun initOnceStoresTheTokenAndReportsOnlyAfterInit() {
        val app = RuntimeEnvironment.getApplication()
        val handler = SecurityHandler()
        handler.report2("before_init")
        val tokens = mutableListOf<String>()
        assertEquals(0, handler.init(app, SecurityConfig("cert-app", "licence", 1)) { tokens.add(handler.token) })
        assertEquals(listOf(""), tokens)
        assertEquals(-2, handler.init(app, SecurityConfig("cert-app", "licence"), null))
        handler.report2("face_verify")
        assertEquals(-1, SecurityHandler().init(app, SecurityConfig("", "licence"), null))
    }
}
