/*
 * Checks path queries on magiccube Data and ScopeData. Dotted and bracketed paths walk maps, lists
 * and JSON, and missing or out-of-range parts give null. LOCAL serves device values, and a scope
 * name is dropped only as the first segment. Timer parts stored by putTimeParts are read under
 * MC_TIMER.
 */
package com.cytavel.magiccube

import android.os.Build
import com.cytavel.magiccube.v2.data.Data
import com.cytavel.magiccube.v2.data.ScopeData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataQueryTest {

    @Test
    fun pathsWalkMapsListsAndJson() {
        val data = Data(mapOf("user" to mapOf("tags" to listOf("a", "b")), "json" to JSONObject("""{"list":[{"n":7}]}""")))
        // The ${...} wrapping is stripped; both [1] and .0 index into lists.
        assertEquals("b", data.query("${'$'}{user.tags[1]}").value)
        assertEquals(7, data.query("json.list.0.n").value)
        assertNull(data.query("user.missing.tags").value)
        assertNull(data.query("user.tags[5]").value)
        // An expression with an operator is not a path and gives null.
        assertNull(data.query("user.tags + 1").value)
        assertNull(data.query(null).value)
        assertEquals(Build.MODEL, data.query("LOCAL.deviceModel").value)
    }

    @Test
    fun scopeNameIsSkippedOnlyAsFirstSegment() {
        val item = ScopeData(mapOf("title" to "t", "item" to "inner"), 0)
        item.setScopeName("item")
        assertEquals("t", item.query("item.title").value)
        assertEquals("t", item.query("title").value)
        assertEquals("inner", item.query("item.item").value)
    }

    @Test
    fun timerPartsAreReadUnderMcTimer() {
        val data = Data(emptyMap<String, Any>())
        assertNull(data.query("MC_TIMER.hour").value)
        // 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, each written as two digits.
        data.putTimeParts("datetime", 90_061_000)
        assertEquals(listOf("01", "01", "01", "01"), listOf("day", "hour", "minute", "second").map { data.query("MC_TIMER.$it").value })
        // Under "time" the hour carries the whole span, 24 + 1 = 25, while day still reads 01.
        data.putTimeParts("time", 90_061_000)
        assertEquals("25", data.query("MC_TIMER.hour").value)
        assertEquals("01", data.query("MC_TIMER.day").value)
    }
}
