/*
 * Covers the wallet's coupon strip: the module WalletFragment builds from the gateway's
 * "lego.WALLET_V3" entry, then WalletAndCouponAdapter rows and NewCouponView states bound
 * directly. The first test waits in a polling loop for the coupon module to appear, checks its
 * count and first row, and that the count opens MyCouponActivity. The adapter tests bind
 * CouponBean cases one row at a time, including a holder reused for a -99 row, and the last drives
 * setCouponInfo through counts of 5, 4 and 0.
 */
package com.cytavel.userbundle.business.wallet

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.userbundle.business.coupon.homepage.adapter.WalletAndCouponAdapter
import com.cytavel.userbundle.business.coupon.mycoupon.MyCouponActivity
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponStoreBean
import com.cytavel.userbundle.business.wallet.home.b.WalletFragment
import com.cytavel.userbundle.business.wallet.home.b.view.NewCouponView
import com.cytavel.userbundle.business.wallet.home.model.entity.CouponBean
import com.cytavel.userbundle.widget.NewStickyScrollLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class WalletCouponCardTest {
    /**
     * Started per test instance and stopped in tearDown.
     */
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    /**
     * Depth-first search that checks each child before descending into it and returns the first
     * view of the given type, or null when none exists.
     */
    private fun <T : View> ViewGroup.find(type: Class<T>): T? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (type.isInstance(child)) return type.cast(child)
            (child as? ViewGroup)?.find(type)?.let { return it }
        }
        return null
    }

    @Test
    fun walletTabListsTheUsersCouponsAndOpensAllCoupons() {
        EnginesActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        // One coupon with amount 12.5; its start and end dates are expected back joined by a dash
        // with dots in place of hyphens.
        val coupon = mapOf("couponType" to 1, "couponName" to "Ride", "amount" to 12.5, "startDate" to "2026-12-01", "endDate" to "2026-12-31")
        // A single coupon module whose couponCount is 5, while only one coupon is listed.
        standIn.state["lego.WALLET_V3"] = listOf(mapOf("key" to "coupon", "name" to "coupon",
            "moduleData" to mapOf("couponCount" to 5, "couponList" to listOf(coupon))))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views exist before the polling
        // starts.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, WalletFragment()).commitNow()

        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        // Five-second deadline; each pass idles the main looper, sleeps 20 ms and searches again,
        // since the coupon view is only added once the module data arrives.
        val end = System.currentTimeMillis() + 5000
        var view: NewCouponView? = null
        while ((view?.findViewById<RecyclerView>(R.id.couponLayout)?.childCount ?: 0) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            view = root.find(NewCouponView::class.java)
        }
        // If the deadline passed with no coupon view, view!! throws here.
        val count = view!!.findViewById<TextView>(R.id.walletCouponCountView)
        // The text comes from couponCount 5, not from the single listed coupon.
        assertEquals("5张可用", count.text.toString())
        val row = view.findViewById<RecyclerView>(R.id.couponLayout).getChildAt(0)
        assertEquals("12.5", row.findViewById<TextView>(R.id.walletCouponMoneyView).text.toString())
        assertEquals("2026.12.01-2026.12.31", row.findViewById<TextView>(R.id.validityDateView).text.toString())

        count.performClick()
        assertEquals(MyCouponActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun couponRowsShowAmountDiscountThresholdOrCode() {
        val adapter = WalletAndCouponAdapter()
        // Six cases: a four-digit amount, a short amount with an expiry note, an 8.5 discount, a
        // zero discount, a -1 threshold, and a code coupon of propertyType 5.
        val coupons = listOf(
            CouponBean(couponType = 1, amount = BigDecimal("1000")),
            CouponBean(couponType = 1, amount = BigDecimal("9.9"), expireNotifyWords = "Ends today"),
            CouponBean(couponType = 2, discount = BigDecimal("8.5")),
            CouponBean(couponType = 2, discount = BigDecimal.ZERO),
            CouponBean(couponType = 3, amount = BigDecimal("3"), couponThreshold = BigDecimal("-1")),
            CouponBean(propertyType = 5, couponType = 1, couponCode = "AB12"))
        adapter.setNewData(coupons)
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // Each row gets its own holder of view type 0, so no bound state carries over between
        // cases.
        val rows = coupons.indices.map { i ->
            adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, i) }.itemView
        }
        fun text(row: Int, id: Int) = rows[row].findViewById<TextView>(id)
        // Four characters without a point stay small; short amounts are large.
        assertEquals(20f, text(0, R.id.walletCouponMoneyView).textSize / rows[0].resources.displayMetrics.scaledDensity, 0.01f)
        // "9.9" is short, so it binds at the larger 26sp.
        assertEquals(26f, text(1, R.id.walletCouponMoneyView).textSize / rows[0].resources.displayMetrics.scaledDensity, 0.01f)
        // The expiry note replaces the validity dates.
        assertEquals("Ends today", text(1, R.id.validityDateView).text.toString())
        assertEquals("8.5", text(2, R.id.walletCouponMoneyView).text.toString())
        assertEquals("折", text(2, R.id.moneyPrefixView).text.toString())
        // A zero discount shows the free view and hides the amount.
        assertEquals(View.VISIBLE, text(3, R.id.walletCouponFreeView).visibility)
        assertEquals(View.GONE, text(3, R.id.walletCouponMoneyView).visibility)
        // The -1 threshold hides the validity line.
        assertEquals(View.GONE, text(4, R.id.validityDateView).visibility)
        // The code coupon shows its code where the dates go, and hides the amount.
        assertEquals("券号：AB12", text(5, R.id.validityDateView).text.toString())
        assertEquals(View.GONE, text(5, R.id.walletCouponMoneyView).visibility)
    }

    @Test
    fun aReusedRowOfTypeMinus99KeepsNothingOfTheCouponBefore() {
        val adapter = WalletAndCouponAdapter()
        val used = mutableListOf<CouponBean>()
        adapter.onCouponClickListener = object : NewCouponView.OnClickListener {
            override fun onAllCouponClick(view: View) {}
            override fun goToUse(bean: CouponBean, position: Int) { used.add(bean) }
            override fun buyCoupon(couponStore: CouponStoreBean) {}
        }
        // Row 0 is a full coupon and row 1 has couponType -99; both are bound into one holder to
        // imitate reuse.
        adapter.setNewData(listOf(CouponBean(couponType = 1, couponName = "Ride", amount = BigDecimal("5")), CouponBean(couponType = -99)))
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        // The tap on useView must not reach goToUse for the -99 row, and the title left from
        // "Ride" must be cleared.
        holder.itemView.findViewById<TextView>(R.id.useView).performClick()
        assertEquals(emptyList<CouponBean>(), used)
        assertEquals("", holder.itemView.findViewById<TextView>(R.id.titleView).text.toString())
    }

    @Test
    fun couponStripShowsMoreOnlyPastFourAndAnEmptyStateWithoutCoupons() {
        val view = NewCouponView(RuntimeEnvironment.getApplication(), null)
        val sticky = view.findViewById<NewStickyScrollLayout>(R.id.stickyScrollLayout)
        // A count of 5 gives the sticky layout a second child past the four-coupon mark; a
        // CouponStoreBean shows the buy layout.
        view.setCouponInfo(5, arrayListOf(CouponBean(couponType = 1)), CouponStoreBean("Buy"))
        assertEquals(2, sticky.childCount)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.buyCouponLayout).visibility)
        // At exactly 4 only one child remains, and a null store hides the buy layout.
        view.setCouponInfo(4, arrayListOf(CouponBean(couponType = 1)), null)
        assertEquals(1, sticky.childCount)
        assertEquals(View.GONE, view.findViewById<View>(R.id.buyCouponLayout).visibility)
        // Count 0 with a null list switches to the all-coupons label and the empty state.
        view.setCouponInfo(0, null, null)
        assertEquals("全部优惠券", view.findViewById<TextView>(R.id.walletCouponCountView).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.couponLayout).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.couponLayoutNone).visibility)
    }
}
