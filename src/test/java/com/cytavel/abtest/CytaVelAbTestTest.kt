/*
 * Checks that CytaVelAbTest returns the given default before any fetch. It also checks that a
 * version fetched through the static source is kept and returned by later reads. The source is
 * static, so tearDown clears it.
 */
package com.cytavel.abtest

import android.os.Looper
import com.cytavel.abtest.core.AbTestSource
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.abtest.core.bean.AbTestResult
import com.cytavel.abtest.core.config.HelloABTestConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CytaVelAbTestTest {

    @After
    fun tearDown() {
        CytaVelAbTest.source = null
    }

    @Test
    fun fetchedVersionIsKeptForLaterReads() {
        val app = RuntimeEnvironment.getApplication()
        CytaVelAbTest.init(app, HelloABTestConfig().apply { setAppName("AlnoVel") })
        val ab = CytaVelAbTest.getInstance()
        val before = ab.getAbTestResult(app, "e1", "v0")
        assertEquals("v0", before.versionID)
        // With no source set, the default version passed in comes back with no arguments.
        assertNull(before.versionArgs)

        CytaVelAbTest.source = AbTestSource { id, _, params ->
            AbTestResult(id, "v1", mapOf("isOpen" to "1", "app" to params["appName"].orEmpty()))
        }
        var answer: AbTestResult? = null
        ab.requestAbTest("e1", "v0", extraParams = mapOf("k" to "v")) { answer = it }
        // Waits up to about a second for the answer callback, running main looper work between
        // checks.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (answer != null) break
            Thread.sleep(10)
        }
        assertEquals("v1", answer?.versionID)
        // A later read with v0 as the default still gives v1 and its params, so the fetched result
        // was stored.
        val later = CytaVelAbTest.instance.getExperiment(app, "e1", "v0")
        assertEquals("v1", later.versionID)
        assertEquals(mapOf("isOpen" to "1", "app" to "AlnoVel"), later.params)
    }
}
