/*
 * Opens the reward-video loader page through HelloRouter and rebuilds that activity from the
 * started intent. It drives the ad exposed as TTAdSdk.lastShownAd, then checks that the page
 * finished and whether the GatewayStandIn recorded a granted reward. setUp configures a slot only
 * for task "watch", so task "none" has no ad.
 */
package com.cytavel.rewardad

import android.app.Activity
import android.os.Looper
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.rewardad.bridge.RewardAdLoaderActivity
import com.cytavel.rewardad.configs.RewardOptions
import com.cytavel.router.HelloRouter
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
class RewardAdTest {
    private val standIn = GatewayStandIn().start()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() {
        AdsActions.load()
        val app = RuntimeEnvironment.getApplication()
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        RewardAd.init(app, RewardOptions.Builder().build())
        HelloRouter.init()
        // Slot config keyed by task code; the slot id "945" is checked against the shown ad.
        standIn.state["rewardSlots"] = mapOf("watch" to mapOf("slotId" to "945", "sdkType" to 1, "pageId" to "p"))
    }

    @After
    fun tearDown() = standIn.stop()

    /**
     * Polls for up to five seconds, idling the main looper, and returns silently on timeout;
     * callers assert afterwards.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun open(taskCode: String): RewardAdLoaderActivity {
        HelloRouter.navigate(host, "/reward_ad/reward_video?taskCode=$taskCode&sceneNameEn=home")
        // The router starts the page from host, so the intent is read from host's shadow and must
        // carry the task code as an extra.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(taskCode, intent.getStringExtra("taskCode"))
        // Created only: resuming reaches the UMeng agent, whose old bytecode Robolectric cannot verify.
        return Robolectric.buildActivity(RewardAdLoaderActivity::class.java, intent).create().get()
    }

    @Test
    fun routeLoadsShowsAndGrantsTheWatchedRewardThenCloses() {
        val page = open("watch")
        // The page loads the ad asynchronously, so the test waits until one is shown.
        waitFor { TTAdSdk.lastShownAd != null }
        val ad = TTAdSdk.lastShownAd!!
        assertEquals("945", ad.slot.codeId)
        // Watched before closed: a grant is recorded under "rewardsGranted" as a list of task
        // codes.
        ad.userWatched()
        ad.userClosed()
        waitFor { page.isFinishing }
        assertTrue(page.isFinishing)
        assertEquals(listOf("watch"), standIn.state["rewardsGranted"])
    }

    @Test
    fun aSkippedAdClosesThePageWithoutReward() {
        val page = open("watch")
        waitFor { TTAdSdk.lastShownAd != null }
        // Skipped, then closed: no grant is made, and the key stays absent.
        TTAdSdk.lastShownAd!!.run { userSkipped(); userClosed() }
        waitFor { page.isFinishing }
        assertTrue(page.isFinishing)
        assertEquals(null, standIn.state["rewardsGranted"])
    }

    @Test
    fun aTaskWithoutAnAdFailsAndClosesWithoutReward() {
        // "none" has no entry in rewardSlots, so the page finishes with nothing to show.
        val page = open("none")
        waitFor { page.isFinishing }
        assertTrue(page.isFinishing)
        assertEquals(null, standIn.state["rewardsGranted"])
    }
}
