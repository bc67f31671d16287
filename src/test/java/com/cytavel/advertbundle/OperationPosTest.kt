/*
 * Checks that each operation position loads its content from the GatewayStandIn state, picked by
 * its scene, type or card type, and builds the matching view. The load helper calls a position's
 * loadPosInfo and pumps the main looper until a callback reports, so each step waits for one
 * answer before the next. Each state key is filled before the position that reads it loads. The
 * last two tests check TopBannerView and AdvertImageView layout without any gateway.
 */
package com.cytavel.advertbundle

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.cytavel.advertbundle.operationpos.LoadCallBack
import com.cytavel.advertbundle.operationpos.basepos.OperationPos
import com.cytavel.advertbundle.operationpos.posfactory.main.lbs.LbsOptPos
import com.cytavel.advertbundle.operationpos.posfactory.main.lbs.view.LbsView
import com.cytavel.advertbundle.operationpos.posfactory.main.topbanner.TopBannerOptPos
import com.cytavel.advertbundle.operationpos.posfactory.main.topbanner.view.TopBannerView
import com.cytavel.advertbundle.operationpos.posfactory.main.transitcode.TransitCodeOperationPos
import com.cytavel.advertbundle.operationpos.posfactory.pay.PayOperationPos
import com.cytavel.advertbundle.operationpos.posfactory.pay.PaySceneEnum
import com.cytavel.advertbundle.operationpos.posfactory.pay.view.PayBannerView
import com.cytavel.advertbundle.view.AdvertImageView
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OperationPosTest {
    /**
     * Started with each test instance and stopped in tearDown, so every test has its own state map
     * and url.
     */
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    /**
     * Returns "loaded" or "failed <code>", or "null" when neither callback fires within 5 seconds,
     * because toString() on a null String? gives "null".
     */
    private fun load(pos: OperationPos): String {
        var result: String? = null
        pos.loadPosInfo(object : LoadCallBack {
            override fun onLoadSuccess(operationPos: OperationPos) { result = "loaded" }
            override fun onLoadFailed(code: Int, message: String?) { result = "failed $code" }
        })
        // Polls for up to 5000 ms: each idle runs the callbacks posted to the main looper, and the
        // 20 ms sleep lets time pass between idles.
        val end = System.currentTimeMillis() + 5000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result.toString()
    }

    @Test
    fun payBannerLbsIconTopBannerAndTransitCodeComeFromTheirSceneOrType() {
        // The url property is set before FetchManager.init, and the requests made below then reach
        // standIn.url.
        AdsActions.load()
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        // payBanners is keyed by scene number with only 1 filled: the recharge scene finds this
        // banner, while the withdrawal scene still loads but gets no view.
        standIn.state["payBanners"] = mapOf(1 to listOf(mapOf("guid" to "b1", "message" to "Top-up done")))
        standIn.state["mainLbs"] = mapOf(1 to mapOf("guid" to "l1", "icon" to "http://img/l1.png"))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        val recharge = PayOperationPos(activity, PaySceneEnum.BALANCE_RECHARGE)
        assertEquals("loaded", load(recharge))
        assertEquals("Top-up done", (recharge.view as PayBannerView).findViewById<TextView>(R.id.adPayMessageView).text.toString())
        // A scene with no banner still answers, without a view.
        val withdrawal = PayOperationPos(activity, PaySceneEnum.BALANCE_WITHDRAWAL)
        assertEquals("loaded", load(withdrawal))
        assertNull(withdrawal.view)

        // type = 1 selects the mainLbs entry keyed 1, whose icon gives an LbsView.
        val lbs = LbsOptPos(activity).apply { type = 1 }
        assertEquals("loaded", load(lbs))
        assertTrue(lbs.view is LbsView)

        // topBanners is filled only now, just before the top banner loads; currentBusinessType = 1
        // selects this entry, and its title lands in topText.
        standIn.state["topBanners"] = mapOf(1 to mapOf("guid" to "t1", "title" to "Ride on"))
        val top = TopBannerOptPos(activity).apply { currentBusinessType = 1 }
        assertEquals("loaded", load(top))
        assertEquals("Ride on", (top.view as TopBannerView).findViewById<TextView>(R.id.topText).text.toString())

        // transitCodes is keyed by the busType string from the position's bundle: "bus" has a
        // banner and "metro" has none, so metro fails with -1.
        standIn.state["transitCodes"] = mapOf("bus" to listOf(mapOf("guid" to "c1", "title" to "Bus week")))
        // Builds a fresh position for each card type, because the busType travels in that
        // position's own bundle.
        val transit = { type: String -> TransitCodeOperationPos(activity).apply { bundle = Bundle().apply { putString("busType", type) } } }
        val bus = transit("bus")
        assertEquals("loaded", load(bus))
        assertTrue(bus.view is AdvertImageView)
        // No banner for this card type: the position has nothing to show.
        assertEquals("failed -1", load(transit("metro")))
    }

    @Test
    fun theTopBannerShowsItsImageAgainAfterText() {
        // The image url goes set, then null, then set again; a null in between must not leave
        // imageLayout hidden once a url returns.
        val banner = TopBannerView(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        banner.setTopBannerInfo("Ride on", "http://img/t1.png", null, false)
        banner.setTopBannerInfo("Ride on", null, null, false)
        banner.setTopBannerInfo("Ride on", "http://img/t1.png", null, false)
        assertEquals(View.VISIBLE, banner.findViewById<View>(R.id.imageLayout).visibility)
    }

    @Test
    fun anAdvertImageSizedByItsHeightKeepsItsRatio() {
        // setRatio(2f, HEIGHT) sizes the width from the height: an exact height of 100 with an
        // unspecified width gives 100 × 2 = 200.
        val image = AdvertImageView(RuntimeEnvironment.getApplication()).apply { setRatio(2f, AdvertImageView.HEIGHT) }
        image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        assertEquals(200, image.measuredWidth)
    }
}
