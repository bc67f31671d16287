/*
 * Tests ViewTraceConfig's duration and deprecation logic without Android. A helper writes the five
 * launch timestamps into its shared timestamps map. reportDurations then turns them into durations
 * and an IS_DEPRECATED flag, and isIgnored reports whether the run counts. Because the state is
 * static, reset clears it after every test and between the cases of a test.
 */
package com.cytavel.atlas.utils

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ViewTraceConfigTest {

    /**
     * Fills the five keys in order; zip stops at the shorter list, so four values leave the
     * homepage finish stamp unset.
     */
    private fun stamps(vararg values: Long) {
        listOf(
            ViewTraceConfig.APPLICATION_INIT_TIMESTAMP, ViewTraceConfig.APPLICATION_FINISH_TIMESTAMP,
            ViewTraceConfig.PORTAL_INIT_TIMESTAMP, ViewTraceConfig.HOMEPAGE_INIT_TIMESTAMP,
            ViewTraceConfig.HOMEPAGE_FINISH_TIMESTAMP
        ).zip(values.toList()).forEach { (k, v) -> ViewTraceConfig.timestamps[k] = "$v" }
    }

    @After
    fun reset() {
        ViewTraceConfig.timestamps.clear()
        ViewTraceConfig.enabled = false
        ViewTraceConfig.deprecatedValue = ""
    }

    @Test
    fun launchPartsAndStartupFromTheFiveStamps() {
        // Worked example: app init 1800-1000=800, portal init 2300-1800=500, tab load
        // 3000-2300=700, home load 4200-3000=1200, startup 4200-1000=3200.
        stamps(1000, 1800, 2300, 3000, 4200)
        ViewTraceConfig.reportDurations()
        val timestamps = ViewTraceConfig.timestamps
        assertEquals(listOf("800", "500", "700", "1200", "3200"),
            listOf(timestamps["appInitDuration"], timestamps["portalInitDuration"], timestamps["tabLoadDuration"], timestamps["homeLoadDuration"], timestamps["startupDuration"]))
        assertFalse(ViewTraceConfig.isIgnored())
    }

    @Test
    fun deprecationFlags() {
        // Without a homepage finish stamp the flag is "12" and the run is ignored.
        stamps(1000, 1800, 2300, 3000)
        ViewTraceConfig.reportDurations()
        assertEquals("12", ViewTraceConfig.timestamps[ViewTraceConfig.IS_DEPRECATED])
        assertTrue(ViewTraceConfig.isIgnored())

        reset()
        stamps(1000, 1800, 2300, 17300, 18000) // tab load exactly 15000 still counts as valid
        // enabled is set only in this case, with tab load 17300-2300=15000, and the flag reads
        // "11".
        ViewTraceConfig.enabled = true
        ViewTraceConfig.reportDurations()
        assertEquals("11", ViewTraceConfig.timestamps[ViewTraceConfig.IS_DEPRECATED])

        reset()
        // App init is 16000-1000=15000 here, and the flag reads "10".
        stamps(1000, 16000, 16500, 17000, 17500) // app init at the threshold
        ViewTraceConfig.reportDurations()
        assertEquals("10", ViewTraceConfig.timestamps[ViewTraceConfig.IS_DEPRECATED])
    }
}
