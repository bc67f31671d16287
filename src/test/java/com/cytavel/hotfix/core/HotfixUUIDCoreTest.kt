/*
 * Checks that the hotfix id is 15 lowercase hex characters and that loading it again after
 * appendLog writes a line returns the same id.
 */
package com.cytavel.hotfix.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HotfixUUIDCoreTest {

    @Test
    fun idIsFifteenHexCharsAndStaysTheSameAfterLogLines() {
        val app = RuntimeEnvironment.getApplication()
        val id = HotfixUUIDCore.loadOrCreateHfid(app)
        assertTrue(id, Regex("[0-9a-f]{15}").matches(id))

        // Writing a log line must not change the stored id that the next load returns.
        HotfixUUIDCore.appendLog(app, "patch=loaded\n")
        assertEquals(id, HotfixUUIDCore.loadOrCreateHfid(app))
    }
}
