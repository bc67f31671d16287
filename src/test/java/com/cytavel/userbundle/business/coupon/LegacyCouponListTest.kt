/*
 * Checks CouponFragment's legacy coupon list against coupons held in the GatewayStandIn state of a
 * signed-in gateway rule. The coupon helper builds one coupon map from defaults: tab 1, status 1,
 * amount 3, a validity span and a rules text. open hosts the fragment in a fresh activity and
 * returns its RecyclerView, and tests wait for view holders to appear before they read any rows.
 * groupByBusiness switches on the A/B flag that makes the all-coupon tab group coupons by
 * business, and it must run before the fragment opens.
 */
package com.cytavel.userbundle.business.coupon

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.UserMeActions
import com.cytavel.backend.UserWalletActions
import com.cytavel.backend.findText
import com.cytavel.backend.waitUntil
import com.cytavel.majia.R
import com.cytavel.userbundle.business.coupon.mycoupon.fragment.CouponFragment
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponTabItem
import com.cytavel.userbundle.business.coupon.mycoupon.myinterface.ToTabCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LegacyCouponListTest {
    @get:Rule
    val gateway = SignedInGateway { UserWalletActions.load(); UserMeActions.load() }

    /**
     * Pairs passed in replace defaults of the same name, because the right-hand map wins in
     * Kotlin's map plus; for example "amount" to 12.5 replaces 3.
     */
    private fun coupon(i: Int, vararg fields: Pair<String, Any?>) = mapOf(
        "guid" to "c$i", "name" to "券$i", "tabCode" to 1, "couponStatus" to 1, "amount" to 3,
        "startTime" to "2020-01-01", "validDate" to "2099-12-31", "desc" to "规则$i"
    ) + fields

    /**
     * Reads the text of a TextView found by id inside one row; it throws if that row has no view
     * with the id.
     */
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * commitNow attaches the fragment at once, so its views already exist when couponLayout is
     * looked up.
     */
    private fun open(fragment: CouponFragment): RecyclerView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity.findViewById(R.id.couponLayout)
    }

    @Test
    fun pagesATabsCouponsAndShowsAmountValidityAndExpandingRules() {
        // Twelve coupons are on tab 1 and one is on tab 2; the tab-2 coupon must never be listed.
        gateway.standIn.state["coupons"] = listOf(
            coupon(1, "amount" to 12.5, "couponThreshold" to 20, "desc" to "一\n二\n三"),
            coupon(2, "couponType" to 2, "discount" to 8.5, "maxDiscountAmount" to 10, "startTime" to "2098-01-01")
        ) + (3..12).map { coupon(it) } + coupon(13, "tabCode" to 2)
        val list = open(CouponFragment.newInstance(CouponTabItem("单车", 1), true, 0))
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }

        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The amount 12.5 is split into "12" and ".5", and couponThreshold 20 gives the threshold
        // text in the maxDiscount view.
        assertEquals(listOf("12", ".5", "¥", "满20元可用", "2020.01.01-2099.12.31"),
            listOf(R.id.money, R.id.moneyDecimal, R.id.moneySuffix, R.id.maxDiscount, R.id.validityDate).map { text(first, it) })
        val discount = list.findViewHolderForAdapterPosition(1)!!.itemView
        // couponType 2 shows a discount: 8.5 is split into "8" and ".5" with the 折 suffix, and
        // maxDiscountAmount supplies the cap; its startTime lies ahead, so the not-yet-in-force
        // notice shows.
        assertEquals(listOf("8", ".5", "折", "最高抵扣10元"),
            listOf(R.id.money, R.id.moneyDecimal, R.id.moneySuffix, R.id.maxDiscount).map { text(discount, it) })
        assertNotNull(findText(discount, "未到生效时间"))

        // Rules of three lines get a 展开 toggle, and clicking it must turn the label into 收起.
        val expand = findText(first, "展开")!!
        expand.performClick()
        // Measures the row again at the list's width, with a raw 0 acting as an UNSPECIFIED height
        // spec, so the row's rules text can reflow after the toggle.
        first.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), 0)
        assertEquals("收起", (expand as TextView).text.toString())

        // Page 2 comes when the list reaches its end; tab 2's coupon never shows.
        val adapter = list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        // The first page holds ten of the twelve tab-1 coupons.
        assertEquals(10, adapter.data.size)
        list.scrollToPosition(adapter.itemCount - 1)
        // Scrolling to the last item asks for the next page; reaching twelve means the other two
        // tab-1 coupons arrived and the tab-2 coupon did not.
        waitUntil { adapter.data.size == 12 }
        assertEquals(12, adapter.data.size)
    }

    /** A tap on a coupon's rules, beside the toggle, opens them in full. */
    @Test
    fun tappingTheRulesOpensThem() {
        gateway.standIn.state["coupons"] = listOf(coupon(1, "desc" to "一\n二\n三"))
        val list = open(CouponFragment.newInstance(CouponTabItem("单车", 1), true, 0))
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.couponDescLayout).performClick()
        waitUntil { list.findViewHolderForAdapterPosition(0)?.itemView?.let { findText(it, "收起") } != null }
        assertNotNull(findText(list.findViewHolderForAdapterPosition(0)!!.itemView, "收起"))
    }

    private fun groupByBusiness() {
        val app = RuntimeEnvironment.getApplication()
        // Reflection puts the application into CytaVelAbTest's appContext field, so that it reads
        // the preferences written on the next line.
        CytaVelAbTest::class.java.getDeclaredField("appContext").apply { isAccessible = true }.set(CytaVelAbTest.getInstance(), app)
        // commit, not apply, writes version "B" synchronously, so the value is in place before the
        // fragment reads it.
        app.getSharedPreferences("cytavel_abtest", 0).edit().putString("user_coupon_all_list", "{\"versionID\":\"B\"}").commit()
    }

    @Test
    fun allCouponTabGroupsByBusinessShowsThreeAndAsksForTheBusinessTab() {
        groupByBusiness()
        // Four coupons are for 单车 and one is for 打车, so the 单车 group's header shows 4 while its
        // body lists only three.
        gateway.standIn.state["coupons"] = (1..4).map { coupon(it, "businessName" to "单车") } + coupon(5, "businessName" to "打车")
        var asked: String? = null
        val fragment = CouponFragment.newInstance(CouponTabItem("全部券", 100), true, 0)
        fragment.setToTabCallback(object : ToTabCallback { override fun onClickToTab(businessName: String) { asked = businessName } })
        val list = open(fragment)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        val bikes = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("单车 (4)", text(bikes, R.id.allCouponTitleTv))
        assertEquals(3, bikes.findViewById<LinearLayout>(R.id.couponV3ContentLayout).childCount)
        // Tapping showMoreTv passes the group's business name to ToTabCallback instead of
        // expanding the group in place.
        bikes.findViewById<View>(R.id.showMoreTv).performClick()
        assertEquals("单车", asked)
    }

    /** A coupon past its end date shows its rules, not the notice for one not yet in force. */
    @Test
    fun anExpiredCouponShowsItsRules() {
        groupByBusiness()
        gateway.standIn.state["coupons"] = listOf(coupon(1, "businessName" to "单车", "validDate" to "2020-12-31"))
        val list = open(CouponFragment.newInstance(CouponTabItem("全部券", 100), true, 0))
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        assertNotNull(findText(list.findViewHolderForAdapterPosition(0)!!.itemView, "规则1"))
    }
}
