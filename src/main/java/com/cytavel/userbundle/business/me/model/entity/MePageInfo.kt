package com.cytavel.userbundle.business.me.model.entity

import java.io.Serializable

/** The me page's grids: the two main entrances, "recommended" and "more", each with its badge scripts. */
class MePageInfo(
    var mainModule: List<GridInfo>? = null, var mainScriptList: List<ScriptInfo>? = null,
    var newRecommend: List<GridInfo>? = null, var recommendScriptList: List<ScriptInfo>? = null,
    var newMore: List<GridInfo>? = null, var moreScriptList: List<ScriptInfo>? = null
) : Serializable

/** A badge for the grid entry of the same [guid]: its image [scriptUrl], shown until the entry is tapped. */
class ScriptInfo(var guid: String? = null, var scriptId: String? = null, var scriptUrl: String? = null) : Serializable

/** The header row of the me page. */
class MeHeaderInfo(var headerMenu: List<HeaderFunctionInfo>? = null) {
    companion object {
        /** Three blank tiles, as the row stands before anything loads. */
        @JvmStatic
        fun defaultData() = MeHeaderInfo(List(3) { HeaderFunctionInfo() })
    }
}

/** The game centre entry: its icon and page. */
class GameInfo(var youHyouCIcon: String? = null, var youHyouCUrl: String? = null)

/** The games played lately, the game centre's page and the games' badge scripts. */
class RecentGameResp(
    var gameList: List<GridInfo>? = null, var gameCenterUrl: String? = null, var subScriptList: List<ScriptInfo>? = null
)

/** A notice of the me page and the page it opens. */
class NoticeInfo(var deepLink: String? = null)
