/*
 * Robolectric tests that pin SCTXUtil's output: the route overlay margins, distances in 公里 or 米,
 * clock strings, durations in 小时 and 分钟, and route description lines.
 */
package com.cytavel.vehicle

import com.amap.sctx.NaviPathInfo
import com.cytavel.vehicle.middle.amap.navi.util.SCTXUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SCTXUtilTest {

    @Test
    fun driverPanelOptionsAndTexts() {
        val options = SCTXUtil.buildRouteOverlayOptions(RuntimeEnvironment.getApplication())
        assertArrayEquals(intArrayOf(100, 300, 100, 100), options.margin)
        // 1234 m is shown with one decimal as "1.2公里".
        assertEquals("1.2公里", SCTXUtil.formatDistance(1234, 16, 12).toString())
    }

    @Test
    fun distanceRules() {
        // A whole 2000 m drops the decimal and is shown as "2公里".
        assertEquals("2公里", SCTXUtil.formatDistance(2000, 16, 12).toString())
        // Below 1000 the distance stays in metres.
        assertEquals("999米", SCTXUtil.formatDistance(999, 16, 12).toString())
    }

    @Test
    fun clockAndDurationRules() {
        // A negative -3725 s is formatted by its size: 1 h, 2 min, 5 s.
        assertEquals("01:02:05", SCTXUtil.formatClock(-3725))
        assertEquals("00:01:59", SCTXUtil.formatClock(119))
        assertEquals("5小时10分钟", SCTXUtil.formatDuration("05:10:00", 16, 12).toString())
        // Input without hours, minutes and seconds gives an empty text.
        assertEquals("", SCTXUtil.formatDuration("05:10", 16, 12).toString())
    }

    @Test
    fun routeDescriptions() {
        // An empty route list gives null, not an empty result.
        assertNull(SCTXUtil.describeRoutes(emptyList()))
        // 1500 m becomes 1.5KM, and 150 s becomes 2 分, so 2.5 minutes are cut to whole minutes.
        assertEquals("ID: 7 | 里程：1.5KM | 时长：2 分", SCTXUtil.describeRoutes(listOf(NaviPathInfo(7, 1500, 150)))[0])
    }
}
