/*
 * Checks MePagePresenterImpl against a signed-in gateway rule loaded with UserMeActions and
 * SetInfoActions. ShownView keeps the latest value each view method received under a short key, so
 * the test can read what is on screen. Through the key list saved by initViews, it can also tell
 * what was shown before initViews ran. The test first saves a page through MePageCacheHelper and
 * builds the presenter, which shows the cache at once. It then calls onResume to fetch the
 * gateway's page, game and profile data, and calls onDestroy at the end.
 */
package com.cytavel.userbundle.business.me

import android.graphics.drawable.Drawable
import com.cytavel.backend.SetInfoActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.UserMeActions
import com.cytavel.backend.waitUntil
import com.cytavel.userbundle.business.me.helper.MePageCacheHelper
import com.cytavel.userbundle.business.me.model.entity.*
import com.cytavel.userbundle.business.me.presenter.MePagePresenter
import com.cytavel.userbundle.business.me.presenter.MePagePresenterImpl
import com.cytavel.userbundle.business.menu.model.entity.MineInfo
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataEntranceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MePagePresenterTest {
    @get:Rule
    val gateway = SignedInGateway { UserMeActions.load(); SetInfoActions.load() }

    /** What the presenter last showed, by the view member's name. */
    class ShownView : MePagePresenter.View {
        /**
         * Insertion-ordered, so keys keep the order of their first call; a later call to the same
         * method replaces the value but keeps its position.
         */
        val shown = LinkedHashMap<String, Any?>()
        private fun put(name: String, value: Any?) { shown[name] = value }
        override fun showError(errorMessage: String) = put("error", errorMessage)
        /**
         * Saves the keys shown so far, which lets the test check what was drawn before initViews
         * ran.
         */
        override fun initViews() = put("initViews", shown.keys.toList())
        override fun showHeaderMenu(menu: List<HeaderFunctionInfo>) = put("header", menu)
        override fun showAvatar(drawable: Drawable) = put("avatar", drawable)
        /**
         * Shares the "avatar" key with showAvatar, so the key holds whichever came last: a
         * Drawable or an Int resource.
         */
        override fun showDefaultAvatar(placeholder: Int) = put("avatar", placeholder)
        override fun showMineInfo(mineInfo: MineInfo?) = put("mine", mineInfo)
        override fun showNickName(nickName: String?) = put("nickName", nickName)
        override fun showMainModule(list: List<GridInfo>?) = put("main", list)
        override fun setRecommendVisible(visible: Boolean) = put("recommendVisible", visible)
        override fun showRecommendList(list: List<GridInfo>) = put("recommend", list)
        override fun setMoreVisible(visible: Boolean) = put("moreVisible", visible)
        override fun showMoreList(list: List<GridInfo>) = put("more", list)
        override fun setRecentGameVisible(visible: Boolean) = put("recentVisible", visible)
        override fun showRecentGameList(list: List<GridInfo>) = put("recent", list)
        override fun setMoreGameVisible(visible: Boolean) = put("moreGameVisible", visible)
        override fun setGameVisible(visible: Boolean) = put("gameVisible", visible)
        override fun showGameIcon(iconUrl: String) = put("gameIcon", iconUrl)
        override fun showTravelDataEntrance(info: TravelDataEntranceInfo?) = put("travel", info)
        /**
         * Only the count is kept; the style argument is dropped.
         */
        override fun showMessageCount(count: Int, style: Int) = put("messages", count)
        override fun showVipInfo(info: MeVipInfo?) = put("vip", info)
        override fun showVipRemind(info: MeVipInfo?) = put("vipRemind", info)
        override fun showAntEnergyInfo(info: MeMayiEnegyInfo?) = put("energy", info)
    }

    @Suppress("UNCHECKED_CAST")
    private fun titles(view: ShownView, key: String) = (view.shown[key] as List<GridInfo>?)?.map { it.mainTitle }

    @Test
    fun showsTheCachedPageThenTheGatewaysAndBadgesEntriesUntilTapped() {
        val app = RuntimeEnvironment.getApplication()
        // The cache's recommend title differs from the gateway's, so each title shows which source
        // a list came from.
        MePageCacheHelper(app).savePageInfo(MePageInfo(mainModule = listOf(GridInfo("钱包")), newRecommend = listOf(GridInfo("旧推荐"))))
        gateway.standIn.state["mePage"] = mapOf(
            "mainModule" to listOf(mapOf("mainTitle" to "钱包"), mapOf("mainTitle" to "卡券")),
            "newRecommend" to listOf(mapOf("mainTitle" to "新推荐", "guid" to "g1", "url" to "https://m.app.example/r")),
            "recommendScriptList" to listOf(mapOf("guid" to "g1", "scriptId" to "s1", "scriptUrl" to "https://x/new.png"))
        )
        gateway.standIn.state["meGame"] = mapOf("youHyouCIcon" to "https://x/game.png", "youHyouCUrl" to "https://x/game")
        gateway.standIn.state["mineInfo"] = mutableMapOf<String, Any?>("nickName" to "小明", "sex" to 1)
        val view = ShownView()
        val presenter = MePagePresenterImpl(app, view)
        // The cache is on the view before initViews; the "more" row and games are hidden, nothing cached.
        assertEquals(listOf("旧推荐"), titles(view, "recommend"))
        assertEquals(true, (view.shown["initViews"] as List<*>).containsAll(listOf("main", "recommend", "moreVisible", "gameVisible")))
        assertEquals(false, view.shown["moreVisible"])

        presenter.onResume()
        // The wait ends only when the recommend list, the game icon and the profile have each
        // arrived.
        waitUntil { titles(view, "recommend") == listOf("新推荐") && view.shown["gameIcon"] != null && view.shown["mine"] != null }
        assertEquals(listOf("钱包", "卡券"), titles(view, "main"))
        assertEquals("小明", (view.shown["mine"] as MineInfo).nickName)
        // After the fetch the cache holds the gateway's recommend list in place of the one saved
        // at the start.
        assertEquals(listOf("新推荐"), MePageCacheHelper(app).getPageInfo()?.newRecommend?.map { it.mainTitle })
        @Suppress("UNCHECKED_CAST")
        val entry = (view.shown["recommend"] as List<GridInfo>)[0]
        assertEquals("https://x/new.png", entry.scriptUrl)
        // The tap clears scriptUrl on the same GridInfo object the view was given.
        presenter.onRecommendGridClick(entry)
        assertNull(entry.scriptUrl)
        presenter.onDestroy()
    }
}
