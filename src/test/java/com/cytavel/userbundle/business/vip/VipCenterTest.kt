/*
 * Opens the member centre through the /member_center route and checks what it loads from the
 * gateway. It checks the member card, the rights strip with its badges, and the daily and surprise
 * task tabs, including taking surprise tasks and the coupon dialog a reward opens. setUp signs in
 * u1, points the app at the GatewayStandIn and seeds every key the page reads, so each test starts
 * from the same member, nine rights, one badge status and two surprise tasks. Tests either use
 * open(), which waits for both tabs, or drive the activity controller themselves to replay the
 * lifecycle.
 */
package com.cytavel.userbundle.business.vip

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserVipActions
import com.cytavel.backend.waitUntil
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.vip.refactory.vipcenter.VipCenterActivity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.VipCouponListDialogFragment
import com.cytavel.userbundle.business.vip.refactory.vipcenter.adapter.VipRightAdapter
import com.cytavel.userbundle.business.vip.refactory.vipcenter.fragment.VipSurpriseTasksFragment
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VipCenterTest {
    /**
     * A new instance per test gives each test its own started gateway; tearDown stops it.
     */
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UserVipActions.load()
        DBHelper.init(app)
        DBAccessor.getInstance().getUserAccessor().updateLoginInfo("{\"userId\":\"u1\",\"token\":\"t\"}")
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "t"
        standIn.state["memberUser"] = mapOf("nickName" to "Ada", "sex" to 1)
        // The level name and currentPoint are the values the card's cardTv and growCountTv must
        // show; the growth points feed the level data.
        standIn.state["memberLevel"] = mapOf("currentLevel" to mapOf("guid" to "L2", "levelName" to "黄金会员", "growthPoint" to 100),
            "nextLevel" to mapOf("growthPoint" to 500), "currentPoint" to 230)
        // Nine rights p1 to p9; the strip is expected to keep the first seven and then p9 as the
        // "more" entry, dropping p8.
        standIn.state["memberProps"] = (1..9).map { mapOf("propGuid" to "p$it", "propName" to "权益$it") }
        // Only p1 has a badge status, so it alone should show badgeTv after the status load.
        standIn.state["memberPropStatus"] = listOf(mapOf("propGuid" to "p1", "propCornerMark" to "有礼", "giftStatus" to 1))
        standIn.state["dailyTasks"] = listOf(mapOf("taskGuid" to "d1", "taskName" to "签到"))
        // s1 starts at progress 0 and s2 at 2; the task test expects clicks to move them to 1 and
        // 3.
        standIn.state["surpriseTasks"] = mutableListOf(mapOf("taskGuid" to "s1", "taskProgress" to 0),
            mapOf("taskGuid" to "s2", "taskProgress" to 2))
        // The reward for s2 lists a single prize, which is the one row the coupon dialog's list
        // must show.
        standIn.state["surpriseRewards"] = mapOf("s2" to mapOf("prizeList" to listOf(mapOf("name" to "5元券")), "couponNum" to 1))
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    /**
     * Navigating records a started activity on the shadow application; building from that intent
     * hands the route's extras to VipCenterActivity. Two tabs mark that both task lists have
     * loaded.
     */
    private fun open(): VipCenterActivity {
        HelloRouter.init()
        HelloRouter.navigate(app, "/member_center")
        val activity = Robolectric.buildActivity(VipCenterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil { activity.findViewById<TabLayout>(R.id.tabLayout).tabCount == 2 }
        return activity
    }

    @Test
    fun memberCentreRouteShowsTheMemberItsRightsAndBothTaskTabsWithSurpriseSelected() {
        val activity = open()
        assertEquals("Ada", activity.findViewById<TextView>(R.id.userNameTv).text.toString())
        assertEquals("黄金会员", activity.findViewById<TextView>(R.id.cardTv).text.toString())
        assertEquals("230", activity.findViewById<TextView>(R.id.growCountTv).text.toString())
        // nine rights: the first seven, then the last one as the "more" entry; the gift badge from the status load
        val adapter = activity.findViewById<RecyclerView>(R.id.rightRecyclerView).adapter as VipRightAdapter
        // The eighth item is p9, not p8, and the following assertion checks it carries the
        // polymerize flag.
        assertEquals(listOf("p1", "p2", "p3", "p4", "p5", "p6", "p7", "p9"), adapter.data.map { it.propGuid })
        assertTrue(adapter.data.last().polymerize)
        // View type 0 bound to position 0 is p1's row, whose gift status makes badgeTv visible.
        val row = adapter.createViewHolder(FrameLayout(app), 0).also { adapter.bindViewHolder(it, 0) }.itemView
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.badgeTv).visibility)
        // Index 1 is the second tab, so the surprise task tab is selected on open.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun returningToTheMemberCentreReloadsTheBadges() {
        HelloRouter.init()
        HelloRouter.navigate(app, "/member_center")
        // The controller is kept so pause, stop, restart and resume can be replayed; the adapter
        // is taken once and expected to be reused after the restart.
        val controller = Robolectric.buildActivity(VipCenterActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val adapter = controller.get().findViewById<RecyclerView>(R.id.rightRecyclerView).adapter as VipRightAdapter
        waitUntil { controller.get().findViewById<TabLayout>(R.id.tabLayout).tabCount == 2 }
        // The badge moves to p2 with a new corner mark, changed only after the first load so that
        // a later reload is the only way the adapter can see it.
        standIn.state["memberPropStatus"] = listOf(mapOf("propGuid" to "p2", "propCornerMark" to "新", "giftStatus" to 1))
        controller.pause().stop().restart().resume()
        // Index 1 is p2; its badgeTitle turning to the new mark shows the statuses were fetched
        // again on return.
        waitUntil { adapter.data[1].badgeTitle == "新" }
        val row = adapter.createViewHolder(FrameLayout(app), 0).also { adapter.bindViewHolder(it, 1) }.itemView
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.badgeTv).visibility)
    }

    @Test
    fun surpriseTasksAreTakenAndTheirRewardShowsTheCouponDialog() {
        val activity = open()
        // single() fails unless exactly one surprise task fragment is attached.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<VipSurpriseTasksFragment>().single()
        waitUntil { fragment.adapter.data.size == 2 }
        // The fragment's root view is itself the RecyclerView.
        val list = fragment.view as RecyclerView
        // Lays out the list so its children exist and their status buttons can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        // Clicking s1's status button takes the task, and its progress is expected to go from 0 to
        // 1.
        list.getChildAt(0).findViewById<View>(R.id.taskStatusTv).performClick()
        waitUntil { fragment.adapter.data[0].taskProgress == 1 }
        assertEquals(1, fragment.adapter.data[0].taskProgress)

        // s2 is at progress 2; clicking it claims the reward, shows the coupon dialog under the
        // CouponListDialogFragment tag and moves the task to 3.
        list.getChildAt(1).findViewById<View>(R.id.taskStatusTv).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("CouponListDialogFragment") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("CouponListDialogFragment") as VipCouponListDialogFragment
        waitUntil { fragment.adapter.data[1].taskProgress == 3 }
        assertEquals(3, fragment.adapter.data[1].taskProgress)
        // One row, matching the single prize seeded for s2.
        assertEquals(1, dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
