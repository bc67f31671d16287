package com.cytavel.map.location

import com.cytavel.map.location.ubt.HLLocationDataManager
import com.cytavel.map.location.ubt.LocationPromoteUbtEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Thresholds by default (no config centre): accuracy under 30 m, 10 s wait, points kept 30 s. */
class HLLocationDataManagerTest {
    private fun point(accuracy: Float, ageMs: Long) =
        LocationPromoteUbtEntity(30.0, 120.0, accuracy, System.currentTimeMillis() - ageMs)

    private fun waitedSinceLastPick(ms: Long) = HLLocationDataManager::class.java.getDeclaredField("preTime").run {
        isAccessible = true
        setLong(null, System.currentTimeMillis() - ms)
    }

    @Test
    fun picksNewestAccuratePointKeptInTimeElseLatestAfterTheWait() {
        val borderline = point(30f, 1)
        HLLocationDataManager.putLocation(borderline)
        // 30 m is not under the threshold, and the 10 s wait has not passed.
        assertNull(HLLocationDataManager.getGoodLocation())
        waitedSinceLastPick(10_001)
        assertEquals(borderline, HLLocationDataManager.getGoodLocation())

        // A good point 40 s old is dropped on the next put; the wait restarted with the last pick.
        HLLocationDataManager.putLocation(point(5f, 40_000))
        HLLocationDataManager.putLocation(point(80f, 1_000))
        assertNull(HLLocationDataManager.getGoodLocation())

        val newerGood = point(20f, 3_000)
        listOf(point(10f, 5_000), newerGood, point(80f, 500)).forEach { HLLocationDataManager.putLocation(it) }
        // The latest is too coarse: the newest kept point under the threshold.
        assertEquals(newerGood, HLLocationDataManager.getGoodLocation())
        val fine = point(29.9f, 1)
        HLLocationDataManager.putLocation(fine)
        assertEquals(fine, HLLocationDataManager.getGoodLocation())
    }
}
