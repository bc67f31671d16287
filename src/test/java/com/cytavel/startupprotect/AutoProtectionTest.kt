/*
 * Checks that auto protection stays off until two preference switches are set, and that once it is
 * on, a crash on a worker thread is survived. That crash leaves one crash log holding the message
 * and starts DebugSafeModeTipActivity. The default uncaught-exception handler found when the test
 * instance is built is restored after each test, so the handler installed here does not reach
 * other tests.
 */
package com.cytavel.startupprotect

import com.cytavel.startupprotect.auto.AutoProtectionManager
import com.cytavel.startupprotect.protection.DebugSafeModeTipActivity
import com.cytavel.startupprotect.protection.StartupProtectionConfig
import com.cytavel.startupprotect.protection.StartupProtectionManager
import com.cytavel.startupprotect.utils.CrashCacheUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutoProtectionTest {
    private val previous = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun tearDown() = Thread.setDefaultUncaughtExceptionHandler(previous)

    @Test
    fun aWorkerThreadCrashIsSurvivedItsLogKeptAndTheSafeModeTipShown() {
        val app = RuntimeEnvironment.getApplication()
        StartupProtectionManager.init(app)
        AutoProtectionManager.openAutoProtection()
        assertTrue(previous === Thread.getDefaultUncaughtExceptionHandler())   // the switch is off by default

        // Both flags go through the manager's preference handle, so the config check on the next
        // line and the second openAutoProtection call read them.
        StartupProtectionManager.getSpHandle().putBoolean("OPEN_STARTUP_PROTECT_TEST", true)
        StartupProtectionManager.getSpHandle().putBoolean("KEY_AUTO_PROTECTION", true)
        assertTrue(StartupProtectionConfig.isAutoProtectionEnabled())
        AutoProtectionManager.openAutoProtection()
        // join waits for the worker to die, so the crash log and the started activity exist before
        // the assertions.
        Thread { throw IllegalStateException("worker failed") }.apply { start(); join() }

        val logs = CrashCacheUtils.getCrashDir(app).listFiles()!!
        assertEquals(1, logs.size)
        assertTrue(logs[0].readText().contains("worker failed"))
        assertEquals(DebugSafeModeTipActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
