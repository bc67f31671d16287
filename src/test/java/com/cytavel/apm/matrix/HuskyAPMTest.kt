/*
 * Initializes HuskyAPM with page-load tracking on and env tag pro, then checks the JSON lines it
 * writes to husky_apm/custom.log under the app's files directory. A finish with no earlier start
 * writes nothing. So the file holds exactly two lines: the custom log, then one page-load event
 * whose page property is the object's class name.
 */
package com.cytavel.apm.matrix

import com.cytavel.apm.matrix.config.APMConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HuskyAPMTest {

    @Test
    fun recordsCustomLogsAndTimedPageLoadsLocally() {
        val app = RuntimeEnvironment.getApplication()
        HuskyAPM.initialize(app, APMConfig.Builder.newBuilder().enablePageLoad(true).envTag("pro").build())
        val page = Any()

        HuskyAPM.saveCustomLog(mapOf("categoryId" to "Platform", "eventId" to "map.location.info", "isSuccess" to "1"))
        HuskyAPM.pageLoadFinishTime(page) // never started: nothing recorded
        HuskyAPM.pageLoadStartTime(page)
        HuskyAPM.pageLoadFinishTime(page)

        val lines = File(app.filesDir, "husky_apm/custom.log").readLines().map { JSONObject(it) }
        assertEquals(listOf("map.location.info", HuskyAPM.PAGE_LOAD_EVENT), lines.map { it.getString("eventId") })
        assertEquals("1", lines[0].getJSONObject("properties").getString("isSuccess"))
        assertEquals("pro", lines[0].getString("env"))
        assertEquals("java.lang.Object", lines[1].getJSONObject("properties").getString("page"))
    }
}
