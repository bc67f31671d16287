/*
 * Runs PoiPageStarter.searchPoi as a coroutine on an activity and checks the search screen it
 * starts and the config that screen reads. It then feeds a result back and checks that the
 * suspended call returns that same intent.
 */
package com.cytavel.mapcommon.poi

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.cytavel.backend.waitUntil
import com.cytavel.middle.poi_bundle.search.view.SearchAddrActivity
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PoiPageStarterTest {
    @Test
    fun searchOpensTheSearchScreenWithItsConfigAndAnswersItsResult() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val starter = PoiPageStarter.DynamicBuilder().withActivity(activity).build()
        var answer: Intent? = null
        activity.lifecycleScope.launch {
            // searchPoi suspends until the started screen answers, so it runs in the lifecycle
            // scope while the test waits below.
            answer = starter.searchPoi(PoiPageStarter.PAGE_TYPE_2, " ", "home", "Hangzhou", "0571", lon = 120.15, lat = 30.25,
                searchType = PoiPageStarter.TYPE_2, businessName = 4, ubtParams = PoiPageStarter.createUbtParams("a", null, "2"))
        }
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(SearchAddrActivity::class.java.name, started.component?.className)
        // The config is not in the intent itself; it is pulled by the key carried in the
        // "searchConfigKey" extra.
        val config = SearchAddrActivity.pullPoiConfig(started.getStringExtra("searchConfigKey"))!!.poiInitConfig
        assertEquals(listOf(2, 2, 4, 0), listOf(config.pageType, config.searchType, config.businessName, config.carPool))
        // The blank string passed before "home" gives way to the default hint.
        assertEquals(listOf("你要去哪儿", "home"), listOf(config.poiInputInfo?.hint, config.poiInputInfo?.text))
        assertEquals(listOf(30.25, 120.15), listOf(config.poiCityInfo?.poiLat, config.poiCityInfo?.poiLon))
        // The null middle argument of createUbtParams leaves no entry in the map.
        assertEquals(mapOf("application_situation" to "a", "search_type" to "2"), config.ubtParams)

        val picked = Intent().putExtra("key.search.result", "x")
        // This RESULT_OK intent is what the suspended searchPoi call returns.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, picked)
        waitUntil { answer != null }
        assertEquals("x", answer!!.getStringExtra("key.search.result"))
    }
}
