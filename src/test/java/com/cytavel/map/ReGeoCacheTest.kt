/*
 * Checks two reverse-geocode caches. One is the manager's pair of fine and coarse caches, keyed by
 * geohash cells of different lengths. The other is the level-keyed cache, which wears entries out
 * by reads, skips entries missing a street number and ignores old ones. Results are stamped with
 * the current time, so they count as fresh unless a test ages them.
 */
package com.cytavel.map

import com.cytavel.map.cache.HLMapCacheManager
import com.cytavel.map.cache.HLReGeoCacheManager
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.map.model.regeo.HLReGeoCodeResult
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReGeoCacheTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun result(street: String? = "1号") = HLReGeoCodeResult().apply {
        reGeoAddress = HLReGeoAddress().apply { formatAddress = "上海市浦东新区"; streetNumber = street }
        timestamp = System.currentTimeMillis()
    }

    @Test
    fun fineAndCoarseCachesKeyByTheirGeohashLength() {
        val r = result()
        HLMapCacheManager.saveHighCache(app, 31.2303, 121.4703, r)
        // A point 0.00001° away falls in the same 9-character cell as the saved one.
        assertSame(r, HLMapCacheManager.getReGeoCache(app, 31.23031, 121.47031))
        // about 100 m away: another 9-character cell, but the same 6-character one
        assertNull(HLMapCacheManager.getReGeoCache(app, 31.2313, 121.4713))
        HLMapCacheManager.saveLowCache(app, 31.2303, 121.4703, r)
        // The coarse cache finds the result about 100 m away because both points share the
        // 6-character cell.
        assertSame(r, HLMapCacheManager.getReGeoCodeCache(app, 31.2313, 121.4713))
    }

    @Test
    fun entriesWearOutAndIncompleteOnesAreNotKept() {
        val cache = HLReGeoCacheManager()
        // The entry is saved at level 3, which shares level 6's key, so reads at level 6 find it.
        cache.putRegeocodeToCache(30.0, 120.0, result(), 3)
        // levels below 6 share level 6's key; the tenth read wears the entry out
        for (i in 1..9) assertNotNull(cache.getRegeocodeFromCache(30.0, 120.0, 6))
        assertNull(cache.getRegeocodeFromCache(30.0, 120.0, 6))
        assertNull(cache.getRegeocodeFromCache(30.0, 120.0, 6))
        // A result with no street number is not kept, so a read right after the put finds nothing.
        cache.putRegeocodeToCache(30.0, 120.0, result(street = null), 10)
        assertNull(cache.getRegeocodeFromCache(30.0, 120.0, 10))
        // Aged by 3 days (259,200,000 ms), a result put at level 8 is not returned by the read
        // that follows.
        cache.putRegeocodeToCache(30.0, 120.0, result().apply { timestamp -= 3L * 24 * 3600 * 1000 }, 8)
        assertNull(cache.getRegeocodeFromCache(30.0, 120.0, 8))
    }
}
