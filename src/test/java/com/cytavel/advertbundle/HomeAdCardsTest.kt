/*
 * Hosts home page ad cards in a RecyclerView inside a real AppCompatActivity, looking each card up
 * as a BaseView service through HelloRouter by its class name. Each card renders from the
 * GatewayStandIn state held by the SignedInGateway rule. The banner draws the slot's creative and
 * sends its exposure once Advert.unRegister runs. The gift card shows a package and marks it
 * received on the gateway.
 */
package com.cytavel.advertbundle

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.adapter.compose.BaseSimpleLazyView
import com.cytavel.adapter.compose.BaseView
import com.cytavel.ads.config.HBAdsConfig
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.advertbundle.ads.homepage.banner.HomePageBannerAdapterImp
import com.cytavel.advertbundle.ads.homepage.giftcard.NewHomeGiftPositionImp
import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.backend.AdsActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.findText
import com.cytavel.backend.waitUntil
import com.cytavel.gateway.FetchManager
import com.cytavel.router.HelloRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The home page's ad cards as Advert.init registers them (BaseView), in a list the way a home card host runs them (create, refresh, refreshComplete). */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class HomeAdCardsTest {
    /**
     * The rule runs AdsActions.load as its setup; state is a getter, so it always reads the rule's
     * current standIn map.
     */
    @get:Rule
    val gateway = SignedInGateway { AdsActions.load() }
    private val state get() = gateway.standIn.state

    /**
     * Follows the host's order: attach to the list, onCreate, set the card's adapter, then refresh
     * and refreshComplete. Class.cast fails on a wrong type, and !! throws if the router returns
     * nothing.
     */
    private fun <T : BaseSimpleLazyView> host(card: Class<T>): Pair<T, RecyclerView> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        val view = card.cast(HelloRouter.getService(BaseView::class.java, card.name))!!
        view.onAttachView(list)
        view.onCreate()
        list.adapter = view.getAdapter()
        view.refresh()
        view.refreshComplete()
        return view to list
    }

    @Test
    fun theBannerShowsTheSlotsTicketAndReportsItsExposure() {
        val app = RuntimeEnvironment.getApplication()
        AdsUtil.init(app, HBAdsConfig(FetchManager.getInstance().getRetrofit("platform")))
        // The creatives and size are keyed by this unit id, so the banner finds its ad only if it
        // requests exactly this unit.
        val unit = "11ab9b9041ac437681c88930ec52182d"
        state["ads"] = mapOf(unit to listOf(mapOf("id" to "b1", "templateId" to "temp_ai_text", "advertiser" to "hello",
            "segment" to mapOf("title" to "Ride for 1 yuan", "desc" to "today only"))))
        state["adExts"] = mapOf(unit to mapOf("width" to 600, "height" to 150))
        val list = host(HomePageBannerAdapterImp::class.java).second
        waitUntil { findText(list, "Ride for 1 yuan") != null }
        assertNotNull(findText(list, "today only"))
        // The exposure report is checked only after unRegister, which is expected to send it.
        Advert.unRegister(app)
        waitUntil { state["adCallbacks"] != null }
        assertEquals(listOf("SHOWED b1"), state["adCallbacks"])
    }

    @Test
    fun theGiftCardShowsThePackageAndReceivesIt() {
        state["homeGift"] = mutableMapOf("activityCode" to "a1", "componentKey" to "k1", "subTitle" to "3 coupons for you",
            "prizeReceived" to false, "awardList" to listOf(mapOf("batchCode" to "B1", "comments" to "5", "propertyName" to "Ride coupon", "amount" to 2)))
        val list = host(NewHomeGiftPositionImp::class.java).second
        // "Ride couponx2" joins propertyName and amount 2 with an x.
        waitUntil { findText(list, "Ride couponx2") != null }
        assertNotNull(findText(list, "3 coupons for you"))
        // Tapping 立即领取 (receive now) records the receipt on the gateway; the card then shows 查看
        // (view) and hides the receive button's parent.
        findText(list, "立即领取")!!.performClick()
        waitUntil { findText(list, "查看")?.isShown == true }
        assertEquals(listOf("a1"), state["homeGiftReceived"])
        assertEquals(View.GONE, (findText(list, "立即领取")!!.parent as View).visibility)
    }
}
