/*
 * Checks that BifrostOnlineInterceptManager decides from fetched A/B data whether a URL is
 * intercepted. CytaVelAbTest gets a fake source, both experiments are fetched, and only then is
 * the online switch on BiFrostServiceManager opened. The switch and the source are static, so
 * tearDown resets them after each test.
 */
package com.cytavel.bifrost

import com.cytavel.abtest.core.AbTestSource
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.abtest.core.bean.AbTestResult
import com.cytavel.abtest.core.config.HelloABTestConfig
import com.cytavel.backend.waitUntil
import com.cytavel.bifrost.manager.BifrostOnlineInterceptManager
import com.cytavel.bifrost.services.BiFrostServiceManager
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BifrostOnlineInterceptTest {

    @After
    fun tearDown() {
        // Both fields are process-wide, so a test that leaves them set would change how later
        // tests run.
        CytaVelAbTest.source = null
        BiFrostServiceManager.isOpenOnlineAbTest = false
    }

    /** Before the rollout (its experiment at the default version) the old whitelist still sends its pages on. */
    @Test
    fun beforeTheRolloutTheOldWhitelistIntercepts() {
        val app = RuntimeEnvironment.getApplication()
        CytaVelAbTest.init(app, HelloABTestConfig())
        // The fake answers experiment "page" with v1. Every other id, including the empty one,
        // gets its default back plus a "whitelist" parameter whose single entry ties the old URL
        // prefix to experiment "page" with default version v0.
        CytaVelAbTest.source = AbTestSource { id, default, _ ->
            if (id == "page") AbTestResult(id, "v1", null)
            else AbTestResult(id, default, mapOf("whitelist" to
                    """[{"url":"https://m.company.example/old","experimentId":"page","defaultVersionID":"v0"}]"""))
        }
        var fetched = 0
        // The empty id fetches the whitelist config and "page" fetches the experiment; each
        // callback adds one to the count.
        for ((id, default) in listOf("" to "", "page" to "v0")) CytaVelAbTest.getInstance().requestAbTest(id, default) { fetched++ }
        // requestAbTest answers through callbacks, so the test waits for both answers before it
        // reads any result.
        waitUntil { fetched == 2 }
        // The switch is opened only after the data is in place, so interceptUrl sees the whitelist
        // already fetched.
        BiFrostServiceManager.isOpenOnlineAbTest = true
        // The old page lies under the whitelisted prefix and is intercepted. The new path matches
        // no entry, so it is not.
        assertTrue(BifrostOnlineInterceptManager.interceptUrl(app, "https://m.company.example/old/index.html"))
        assertFalse(BifrostOnlineInterceptManager.interceptUrl(app, "https://m.company.example/new/index.html"))
    }
}
