/*
 * Checks HBAdViewModel.loadAd for each Tactics value, with GatewayStandIn's state map deciding
 * which ads the network returns. load makes a fresh view model, waits for either a value or a new
 * listener error, and reduces the creatives to "id:url" strings. The first test shows a network
 * load filling a per-unit cache that cache reads then serve. It also shows an empty network answer
 * clearing that cache.
 */
package com.cytavel.ads

import android.os.Looper
import com.cytavel.ads.base.AdExceptionListener
import com.cytavel.ads.base.http.BaseRetrofit
import com.cytavel.ads.config.DefaultAdsConfig
import com.cytavel.ads.config.HBAdsConfig
import com.cytavel.ads.dataservice.AdsRepository
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.ads.widget.HBAdViewModel
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HBAdViewModelTest {
    /**
     * JUnit makes a new instance per test, so each test starts its own GatewayStandIn and tearDown
     * stops it.
     */
    private val standIn = GatewayStandIn().start()
    private val errors = ArrayList<String>()
    private val listener = object : AdExceptionListener {
        override fun onExceptionListener(errorCode: Int, message: String, extra: HashMap<String, String>?) { errors += "$errorCode $message" }
    }

    @After
    fun tearDown() = standIn.stop()

    private fun load(unit: String?, tactics: Tactics, partner: HBAdSourcesBean? = null): List<String>? {
        val model = HBAdViewModel()
        val before = errors.size
        model.loadAd(unit, "acc", tactics, listener, partner)
        val end = System.currentTimeMillis() + 5000
        // Stops at the first value or new error, or after 5 s, so with ReadCacheAndNet only the
        // first value delivered is seen.
        while (model.getAdsSourcesBean().value == null && errors.size == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Null when no value came, which is what the failure cases assert.
        return model.getAdsSourcesBean().value?.creative?.map { "${it.id}:${it.modeSegment?.image?.url}" }
    }

    @Test
    fun netLoadFillsTheCacheThatCacheLoadsRead() {
        AdsActions.load()
        val app = RuntimeEnvironment.getApplication()
        // The gateway URL is set as a system property before FetchManager is initialised.
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchManager.getInstance().init(app)
        AdsUtil.init(app, HBAdsConfig(FetchManager.getInstance().getRetrofit("platform")))
        standIn.state["ads"] = mapOf("u1" to listOf(
            mapOf("id" to "c1", "advertiser" to "hello", "segment" to mapOf("image" to mapOf("url" to "http://i/1.png")))
        ))
        assertFalse(AdsRepository.hasCache("u1"))
        assertEquals(listOf("c1:http://i/1.png"), load("u1", Tactics.ReadNet))
        assertTrue(AdsRepository.hasCache("u1"))
        standIn.state.remove("ads")
        // The network ads were removed, so this result can only come from the cache.
        assertEquals(listOf("c1:http://i/1.png"), load("u1", Tactics.ReadCache))
        assertEquals(listOf("c1:http://i/1.png"), load("u1", Tactics.ReadCacheAndNet))
        // The network has nothing now: the unit's cache is cleared and the listener told.
        assertEquals(null, load("u1", Tactics.ReadNet))
        assertFalse(AdsRepository.hasCache("u1"))
        // Only one error in the whole test, so every earlier load succeeded without reporting.
        assertEquals(listOf("1 no ad"), errors)
    }

    @Test
    fun theSdksOwnClientFetchesAds() {
        AdsActions.load()
        // Here the Retrofit client is built directly from the URL instead of through FetchManager.
        AdsUtil.init(RuntimeEnvironment.getApplication(), HBAdsConfig(BaseRetrofit.create(standIn.url)))
        standIn.state["ads"] = mapOf("u2" to listOf(mapOf("id" to "c2", "advertiser" to "hello", "segment" to mapOf("image" to mapOf("url" to "http://i/2.png")))))
        assertEquals(listOf("c2:http://i/2.png"), load("u2", Tactics.ReadNet))
    }

    @Test
    fun partnerDataAndMissingUnit() {
        val app = RuntimeEnvironment.getApplication()
        AdsUtil.init(app, DefaultAdsConfig())
        val partner = HBAdSourcesBean().apply { impid = "p"; creative = listOf(HBAdCreativeBean().apply { id = "x" }) }
        // Partner data is returned as given, and with no image the URL part is null.
        assertEquals(listOf("x:null"), load("p", Tactics.ReadPartner, partner))
        assertEquals(null, load("", Tactics.ReadNet))
        // An empty unit id gives no value and error code 7.
        assertEquals("7 adUnitId 不能为空!", errors.last())
    }
}
