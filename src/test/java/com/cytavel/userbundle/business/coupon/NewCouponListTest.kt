/*
 * Checks NewCouponFragment, which loads coupon tabs into a ViewPager of NewCouponContainerFragment
 * pages, each page with its own list, against GatewayStandIn state. setUp loads wallet actions,
 * starts FetchManager, points the gateway URL property at the GatewayStandIn and sets an auth
 * token. It then seeds two tabs, with codes 100 and 1, and a store button; tearDown clears the
 * token again so it does not carry into other tests. page finds a tab's container among the child
 * fragments by its "parentIndex" argument, and list and rows read that page's RecyclerView and row
 * count. While a page has no view, list gives null and rows gives -1, so all three can be polled
 * inside waitUntil.
 */
package com.cytavel.userbundle.business.coupon

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserWalletActions
import com.cytavel.backend.findText
import com.cytavel.backend.waitUntil
import com.cytavel.gateway.FetchManager
import com.cytavel.magiccube.StyleManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.userbundle.business.coupon.mycoupon.adapter.NewCouponItemAdapter
import com.cytavel.userbundle.business.coupon.mycoupon.fragment.NewCouponContainerFragment
import com.cytavel.userbundle.business.coupon.mycoupon.fragment.NewCouponFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewCouponListTest {
    /**
     * A new GatewayStandIn per test instance, stopped in tearDown.
     */
    private val standIn = GatewayStandIn().start()

    @Before
    fun setUp() {
        UserWalletActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "token"
        standIn.state["couponTabs"] = listOf(
            mapOf("couponTabName" to "全部券", "couponTabCode" to 100), mapOf("couponTabName" to "单车", "couponTabCode" to 1)
        )
        standIn.state["couponStore"] = mapOf("buttonText" to "去领券", "url" to "https://m.app.example/store")
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    /**
     * Builds count coupons for one tab, with guids unique across tabs, such as "c2-3", and an
     * empty styleUrl.
     */
    private fun coupons(count: Int, tab: Int) = (1..count).map {
        mapOf("guid" to "c$tab-$it", "name" to "券$it", "couponStatus" to 1, "tabCode" to tab, "styleUrl" to "")
    }

    private fun open(): Pair<AppCompatActivity, NewCouponFragment> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = NewCouponFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    /**
     * Pages whose view is not yet built are passed over, so callers get null until the page
     * exists; single() throws if the activity holds more or fewer than one NewCouponFragment.
     */
    private fun page(activity: AppCompatActivity, index: Int): NewCouponContainerFragment? =
        activity.supportFragmentManager.fragments.filterIsInstance<NewCouponFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<NewCouponContainerFragment>()
            .firstOrNull { it.arguments?.getInt("parentIndex") == index && it.view != null }

    private fun list(activity: AppCompatActivity, index: Int): RecyclerView? =
        page(activity, index)?.view?.findViewById(R.id.newCouponLayout)

    /**
     * -1 marks a list that is not there yet, which keeps it apart from an empty list's 0.
     */
    private fun rows(activity: AppCompatActivity, index: Int): Int =
        list(activity, index)?.adapter?.let { (it as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size } ?: -1

    @Test
    fun tabsLoadAndTheShownTabPagesToTheEnd() {
        // Tab 1 gets 12 coupons and tab 2 gets 3; page 0 is the tab with code 100, and it is
        // expected to end with all 15.
        standIn.state["coupons"] = coupons(12, 1) + coupons(3, 2)
        val (activity, fragment) = open()
        val pager = fragment.view!!.findViewById<ViewPager>(R.id.newCouponViewPager)
        // Scrolled to the end as a user does: the load-more row, once shown, asks for the next page.
        waitUntil {
            // The scroll is repeated on every poll because each page that arrives adds rows and
            // moves the end of the list.
            list(activity, 0)?.run { adapter?.let { scrollToPosition(it.itemCount - 1) } }
            rows(activity, 0) == 15
        }
        // The two entries in couponTabs give two pager pages.
        assertEquals(2, pager.adapter!!.count)
        // Page 1 held ten, the load-more row asked for page 2 with the rest.
        assertEquals(15, rows(activity, 0))
    }

    /** A coupon with no style of its own gets the stand-in's, which its row's MagicCube box downloads and reads. */
    @Test
    fun aRowLoadsTheStyleTheStandInGivesAndServes() {
        val app = RuntimeEnvironment.getApplication()
        // The app's version, which MagicCube checks a style's lowest version against.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        StyleManager.init(app)
        // This coupon has no styleUrl of its own, so the one read from the adapter below is not
        // taken from this map.
        standIn.state["coupons"] = listOf(mapOf("guid" to "c1", "name" to "券1", "couponStatus" to 1, "tabCode" to 1))
        val (activity, _) = open()
        waitUntil { rows(activity, 0) == 1 }
        val list = page(activity, 0)!!.view!!.findViewById<RecyclerView>(R.id.newCouponLayout)
        // The url read back from the adapter's first item is the key the test polls StyleManager's
        // cache with.
        val url = (list.adapter as NewCouponItemAdapter).data[0].styleUrl
        waitUntil { StyleManager.getCachedStyle(url) != null }
        assertNotNull(StyleManager.getCachedStyle(url))
    }

    @Test
    fun anEmptyTabOffersTheStore() {
        // Only tab-2 coupons are seeded, so the tab at page index 1, code 1, gets none.
        standIn.state["coupons"] = coupons(3, 2)
        val (activity, fragment) = open()
        val pager = fragment.view!!.findViewById<ViewPager>(R.id.newCouponViewPager)
        waitUntil { pager.adapter?.count == 2 }
        // Switching to page 1 builds that page's fragment, so its empty state can be shown.
        pager.currentItem = 1
        waitUntil { page(activity, 1)?.view?.findViewById<View>(R.id.buyNewCouponView)?.visibility == View.VISIBLE }
        val store = page(activity, 1)!!.view!!.findViewById<android.widget.TextView>(R.id.buyNewCouponView)
        assertEquals("去领券", store.text.toString())
        // With no coupons the list is hidden, and the store button shows couponStore's buttonText
        // in its place.
        assertEquals(View.GONE, page(activity, 1)!!.view!!.findViewById<View>(R.id.newCouponLayout).visibility)
    }

    /** The stand-in's style lays a row out: it has height and shows the coupon's name and value. */
    @Test
    fun aRowShowsItsNameAndValueInTheStandInsStyle() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        StyleManager.init(app)
        standIn.state["coupons"] = listOf(mapOf("guid" to "c1", "name" to "券1", "promoValue" to "5", "couponStatus" to 1, "tabCode" to 1))
        val (activity, _) = open()
        waitUntil { rows(activity, 0) == 1 }
        val list = page(activity, 0)!!.view!!.findViewById<RecyclerView>(R.id.newCouponLayout)
        // Polls until the row shows "5" from promoValue and also has a nonzero height, since
        // neither may be present when the row first appears.
        waitUntil { list.getChildAt(0)?.let { findText(it, "5") != null && it.height > 0 } == true }
        val row = list.getChildAt(0)
        assertNotNull(findText(row, "券1"))
        assertNotNull(findText(row, "5"))
        assertTrue(row.height > 0)
    }
}
