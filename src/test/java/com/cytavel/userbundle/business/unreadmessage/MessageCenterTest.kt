/*
 * Drives the message centre's push-message list in MessageIMActivity end to end, then binds
 * ReadMsgAdapter rows directly. Each test seeds the GatewayStandIn state or the per-user cache in
 * SPHandle, opens the activity through open(), and waits for the UserPushMsgFragment adapter to
 * settle. It then acts through row clicks or the SmartRefreshLayout, and checks the adapter, the
 * gateway's state map or the cache. setUp has to run first: it loads UserWalletActions, signs user
 * u1 into the DB, initialises FetchManager and points the gateway property at the standIn url, and
 * tearDown undoes the server and token.
 */
package com.cytavel.userbundle.business.unreadmessage

import android.os.Looper
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserWalletActions
import com.cytavel.backend.waitUntil
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.userbundle.business.unreadmessage.adapter.ReadMsgAdapter
import com.cytavel.userbundle.business.unreadmessage.model.entity.MessagesInfo
import com.cytavel.userbundle.business.unreadmessage.model.entity.ReadSection
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.UserPushMsgFragment
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.entity.ActivityMsgData
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.entity.ActivityMsgInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessageCenterTest {
    /**
     * Started as a field initialiser, so JUnit's fresh instance per test gives every test its own
     * started gateway, which tearDown stops.
     */
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UserWalletActions.load()
        DBHelper.init(app)
        // The cache tests build their key as "sp_push_cache" + "u1", so the userId written here
        // has to stay u1.
        DBAccessor.getInstance().getUserAccessor().updateLoginInfo("{\"userId\":\"u1\",\"token\":\"t\"}")
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        // FetchProxy.config is reached through the class rather than an instance, so the token set
        // here is reset to null in tearDown to keep it out of later tests.
        FetchProxy.config.authInfo.token = "t"
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    /**
     * Assumes the push list is fragments[0] of the set-up activity; any other fragment at that
     * index makes the cast throw. The RecyclerView is looked up on the activity by R.id.mRv and
     * returned with the fragment.
     */
    private fun open(): Pair<UserPushMsgFragment, RecyclerView> {
        val activity = Robolectric.buildActivity(MessageIMActivity::class.java).setup().get()
        return activity.supportFragmentManager.fragments[0] as UserPushMsgFragment to activity.findViewById(R.id.mRv)
    }

    /**
     * Measures and lays out the list at 480 by 2000 before clicking, since child views are only
     * created by layout. getChildAt counts on-screen children, so row equals the adapter position
     * only while the list is at its top.
     */
    private fun deleteRow(list: RecyclerView, row: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        list.getChildAt(row).findViewById<View>(R.id.tvMessageDelete).performClick()
    }

    @Test
    fun messageCentreShowsTheFirstPageMarksTheReadOnesAndDeletes() {
        // Twelve messages, m1 newest, with timestamps 1000 - n * 10: m1 is 990, m4 is 960, m12 is
        // 880.
        standIn.state["activityMsgs"] = (1..12).map { mapOf("msgId" to "m$it", "title" to "t$it", "timestamp" to 1000 - it * 10) }.toMutableList()
        // With the boundary at 965, m1 to m3 (990, 980, 970) are newer and m4 (960) is the first
        // that is not, so only m4 carries hasOldMsgTitle.
        standIn.state["lastReadTimestamp"] = 965
        val (fragment, list) = open()
        val adapter = fragment.getAdapter()
        // Ten rows means one page of the twelve seeded messages.
        waitUntil { adapter.data.size == 10 }
        // the title goes above the first message not newer than the read boundary, once
        assertEquals(listOf("m4"), adapter.data.filter { it.hasOldMsgTitle }.map { it.msgId })

        // Row 0 is m1; deleting it must drop the row locally, making m2 first, and remove it from
        // the gateway list (12 to 11).
        deleteRow(list, 0)
        waitUntil { adapter.data.size == 9 }
        assertEquals("m2", adapter.data[0].msgId)
        assertEquals(11, (standIn.state["activityMsgs"] as List<*>).size)
    }

    @Test
    fun cachedMessagesStandInForAnEmptyPageAndAFailedDeleteKeepsTheRow() {
        // A cached page with one message c1 at timestamp 5, stored as JSON under the u1 key the
        // fragment reads.
        val cached = ActivityMsgData().apply { msg = listOf(ActivityMsgInfo(title = "c", msgId = "c1", timestamp = 5)) }
        SPHandle.getInstance(app).putString("sp_push_cache" + "u1", JsonUtils.toJson(cached))
        // No activityMsgs are seeded, so the gateway page comes back empty while its read boundary
        // is 7.
        standIn.state["lastReadTimestamp"] = 7
        val (fragment, list) = open()
        val adapter = fragment.getAdapter()
        // Re-reads the cache on each call, because the fragment rewrites it after the load.
        val cache = { SPHandle.getInstance(app).getObject("sp_push_cache" + "u1", ActivityMsgData::class.java) }
        // the empty page leaves the cached message on screen, and the cache takes the new read boundary
        waitUntil { cache()?.lastReadTimestamp == 7L }
        assertEquals(listOf("c1"), adapter.data.map { it.msgId })

        // The delete of c1 is expected to fail here; the test waits for the toast, then checks
        // that neither the adapter nor the cache lost c1.
        deleteRow(list, 0)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("删除失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("c1"), adapter.data.map { it.msgId })
        assertEquals(listOf("c1"), cache()?.msg?.map { it.msgId })
    }

    @Test
    fun pagingAfterARefreshGoesOnFromItsFirstPageAndMarksTheFirstReadMessage() {
        // The cache holds boundary 10 with c1 (20, newer) and c2 (5, read), so the cached list is
        // what shows before the gateway answers.
        val cached = ActivityMsgData().apply {
            lastReadTimestamp = 10
            msg = listOf(ActivityMsgInfo(title = "c", msgId = "c1", timestamp = 20), ActivityMsgInfo(title = "c", msgId = "c2", timestamp = 5))
        }
        SPHandle.getInstance(app).putString("sp_push_cache" + "u1", JsonUtils.toJson(cached))
        // Twenty-five messages, timestamps 990 down to 750; with boundary 890, m1 to m10 (990 to
        // 900) are newer and m11 (890, equal) is the first read one.
        standIn.state["activityMsgs"] = (1..25).map { mapOf("msgId" to "m$it", "title" to "t$it", "timestamp" to 1000 - it * 10) }.toMutableList()
        standIn.state["lastReadTimestamp"] = 890
        val (fragment, _) = open()
        val adapter = fragment.getAdapter()
        val refresh = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        // m1 in first place shows the gateway page has replaced the cached c1 and c2.
        waitUntil { adapter.data.firstOrNull()?.msgId == "m1" }
        // The second page appends m11 to m20, so index 10 holds m11.
        refresh.autoLoadMore()
        waitUntil { adapter.data.size == 20 }
        assertEquals("m11", adapter.data[10].msgId)
        // The refresh cuts the list back to the first ten rows; the following load more must fetch
        // page two again, not page three (m21 onward).
        refresh.autoRefresh()
        waitUntil { adapter.data.size == 10 }
        refresh.autoLoadMore()
        waitUntil { adapter.data.size > 10 }
        // the next page follows the refreshed one, and its first message is the first read one
        assertEquals("m11", adapter.data[10].msgId)
        // Only m11 is marked, so the title is neither lost nor repeated after refreshing and
        // paging again.
        assertEquals(listOf("m11"), adapter.data.filter { it.hasOldMsgTitle }.map { it.msgId })
    }

    @Test
    fun readListShowsNewerMessagesWhiteAndTheDetailLinkOnlyWhenThereIsOne() {
        // Builds a MessagesInfo whose msgId is "r" plus the date; url null means no detail link.
        fun msg(date: Long, url: String?) = MessagesInfo().apply { msgId = "r$date"; createDate = date; msgLinkUrl = url }
        // Position 0 is a header section and positions 1 and 2 are messages, each paired with
        // 1000. The message dated 1500 is above it, while the one dated 1000 equals it.
        val adapter = ReadMsgAdapter(R.layout.user_item_read_msg, R.layout.user_item_read_msg_head, mutableListOf(
            ReadSection("已读", true), ReadSection(msg(1500, "https://x"), 1000), ReadSection(msg(1000, null), 1000)))
        val parent = FrameLayout(app)
        // Creates a holder for the row's own view type and binds it; the FrameLayout is only the
        // inflation parent and the row is never attached.
        fun bind(pos: Int) = adapter.createViewHolder(parent, adapter.getItemViewType(pos)).also { adapter.bindViewHolder(it, pos) }.itemView
        fun color(row: View) = (row.findViewById<View>(R.id.ll_bg).background as ColorDrawable).color

        assertEquals(View.GONE, bind(0).findViewById<View>(R.id.space_head).visibility)
        val newer = bind(1)
        // 1500 is past the 1000 given with its section, so its background binds opaque white.
        assertEquals(0xFFFFFFFF.toInt(), color(newer))
        assertEquals(View.VISIBLE, newer.findViewById<View>(R.id.tv_goto_detail).visibility)
        val older = bind(2)
        // 1000 equals that value, so it is not newer and binds the 0xFFFBFBFB background.
        assertEquals(0xFFFBFBFB.toInt(), color(older))
        assertEquals(View.GONE, older.findViewById<View>(R.id.tv_goto_detail).visibility)
    }
}
