/*
 * Checks MedalRankingActivity, reached from MedalHomeActivity through HelloRouter, against a
 * ranking of 1300 members held in GatewayStandIn state. setUp signs a user in through the database
 * and the FetchProxy token, saves "021" as the last location city, and has the app's
 * LocationManager load it. openRanking navigates to the medal home, taps its ranking button, and
 * starts the ranking activity from the intent that the tap produced, adding a USER_ID extra when
 * an id is given. Tests set the GPS provider or the location state before opening, since that
 * state decides whether the list or the location prompt is shown.
 */
package com.cytavel.userbundle.business.medal

import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserVipActions
import com.cytavel.backend.waitUntil
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.medal.home.MedalHomeActivity
import com.cytavel.userbundle.business.medal.ranking.MedalRankingActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.cytavel.mapbundle.LocationManager as AppLocationManager

@RunWith(RobolectricTestRunner::class)
class MedalRankingTest {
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
        app.getSharedPreferences("sp_last_location_city", 0).edit().putString("lastCityCode", "021").commit()
        AppLocationManager.getInstance().initCityPrefs(app)
        // Medal counts fall by one per place: n1 has 1999 and n1300 has 700; for example n4 has
        // 1996.
        standIn.state["medalRanking"] = (1..1300).map { mapOf("userNewId" to "n$it", "userNickName" to "m$it", "medalNum" to 2000 - it) }
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    private fun openRanking(userId: String? = "n1234"): MedalRankingActivity {
        HelloRouter.init()
        HelloRouter.navigate(app, "/user/medalHome")
        // The medal home is built from the intent that navigate started, so the route itself is
        // exercised.
        val home = Robolectric.buildActivity(MedalHomeActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        home.findViewById<View>(R.id.tvRanking).performClick()
        // The default id "n1234" puts the member 1234th, past 999.
        val intent = shadowOf(home).nextStartedActivity.apply { if (userId != null) putExtra("USER_ID", userId) }
        return Robolectric.buildActivity(MedalRankingActivity::class.java, intent).setup().get()
    }

    @Test
    fun medalHomeOpensTheCityRankingWithTheMembersPlaceCappedAt999Plus() {
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = openRanking()
        val list = activity.findViewById<RecyclerView>(R.id.rvRankingList)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        val end = System.currentTimeMillis() + 10000
        // Waits up to ten seconds for the first twenty rows, then sleeps once more briefly and
        // drains the main looper for any late results.
        while (adapter.data.size < 20 && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // A fixed 480 by 600 layout creates the child views that are read by index below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 600)
        fun text(row: Int) = list.getChildAt(row).findViewById<TextView>(R.id.tvRanking)
        // Child 0 is the member's own place, 1234, shown as 999+.
        assertEquals("当前排名第999+名", text(0).text.toString())
        // the top three show a medal, the others their number
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.ivRanking).visibility)
        assertEquals(View.GONE, text(1).visibility)
        // Child 4 shows rank 4, member n4, with 1996 medals, so after the own-place row each child
        // index equals the rank.
        assertEquals("4", text(4).text.toString())
        assertEquals("1996枚勋章", list.getChildAt(4).findViewById<TextView>(R.id.tvMedalCount).text.toString())
    }

    /** On the member's own ranking (the medal home's, no id), the member's own row opens their own medal home. */
    @Test
    fun theMembersOwnRowOpensTheirOwnMedalHome() {
        // Signing in again with userNewId "n3" makes the member third in the ranking.
        DBAccessor.getInstance().getUserAccessor().updateLoginInfo("{\"userId\":\"u1\",\"userNewId\":\"n3\",\"token\":\"t\"}")
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = openRanking(null)
        val adapter = activity.findViewById<RecyclerView>(R.id.rvRankingList).adapter as BaseQuickAdapter<*, *>
        waitUntil { adapter.data.size >= 3 }
        // Data position 2 holds n3, the signed-in member, so the medal home it starts must carry
        // EXTRA_IS_SELF as true.
        adapter.onItemClickListener.onItemClick(adapter, activity.findViewById(R.id.rvRankingList), 2)
        assertEquals(true, shadowOf(activity).nextStartedActivity.getBooleanExtra(MedalHomeActivity.EXTRA_IS_SELF, false))
    }

    @Test
    fun withLocationOffTheRankingAsksForItInstead() {
        // With location off, locationView is shown and the list is hidden.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        val activity = openRanking()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.locationView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvRankingList).visibility)
    }
}
