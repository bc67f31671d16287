package com.cytavel.userbundle.business.coupon

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserWalletActions
import com.cytavel.backend.waitUntil
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.userbundle.business.coupon.mycoupon.fragment.NewCouponContainerFragment
import com.cytavel.userbundle.business.coupon.mycoupon.fragment.NewCouponFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewCouponListTest {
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

    private fun coupons(count: Int, tab: Int) = (1..count).map {
        mapOf("guid" to "c$tab-$it", "name" to "券$it", "couponStatus" to 1, "tabCode" to tab, "styleUrl" to "")
    }

    private fun open(): Pair<AppCompatActivity, NewCouponFragment> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = NewCouponFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    private fun page(activity: AppCompatActivity, index: Int): NewCouponContainerFragment? =
        activity.supportFragmentManager.fragments.filterIsInstance<NewCouponContainerFragment>()
            .firstOrNull { it.arguments?.getInt("parentIndex") == index && it.view != null }

    private fun rows(activity: AppCompatActivity, index: Int): Int =
        page(activity, index)?.view?.findViewById<RecyclerView>(R.id.newCouponLayout)?.adapter
            ?.let { (it as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size } ?: -1

    @Test
    fun tabsLoadAndTheShownTabPagesToTheEnd() {
        standIn.state["coupons"] = coupons(12, 1) + coupons(3, 2)
        val (activity, fragment) = open()
        val pager = fragment.view!!.findViewById<ViewPager>(R.id.newCouponViewPager)
        waitUntil { rows(activity, 0) == 15 }
        assertEquals(2, pager.adapter!!.count)
        // Page 1 held ten, the load-more row asked for page 2 with the rest.
        assertEquals(15, rows(activity, 0))
    }

    @Test
    fun anEmptyTabOffersTheStore() {
        standIn.state["coupons"] = coupons(3, 2)
        val (activity, fragment) = open()
        val pager = fragment.view!!.findViewById<ViewPager>(R.id.newCouponViewPager)
        waitUntil { pager.adapter?.count == 2 }
        pager.currentItem = 1
        waitUntil { page(activity, 1)?.view?.findViewById<View>(R.id.buyNewCouponView)?.visibility == View.VISIBLE }
        val store = page(activity, 1)!!.view!!.findViewById<android.widget.TextView>(R.id.buyNewCouponView)
        assertEquals("去领券", store.text.toString())
        assertEquals(View.GONE, page(activity, 1)!!.view!!.findViewById<View>(R.id.newCouponLayout).visibility)
    }
}
