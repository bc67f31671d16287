/*
 * The contract between the old me page's screen and its presenter. The screen forwards each tap to
 * one of the presenter's methods. The presenter fills the screen through View, separately for each
 * section: header, account, grids, games, VIP, energy and messages. Sections with a visibility
 * setter are shown or hidden independently of their list contents.
 */
package com.cytavel.userbundle.business.me.presenter

import android.graphics.drawable.Drawable
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.me.model.entity.GridInfo
import com.cytavel.userbundle.business.me.model.entity.HeaderFunctionInfo
import com.cytavel.userbundle.business.me.model.entity.MeMayiEnegyInfo
import com.cytavel.userbundle.business.me.model.entity.MeVipInfo
import com.cytavel.userbundle.business.menu.model.entity.MineInfo
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataEntranceInfo

/** The old me page: the taps its screen hands on, and what the presenter shows on it. */
interface MePagePresenter : BasePresenter {
    fun onAccountInfoClick()
    /**
     * [index] is the position of the tapped tile in the header row.
     */
    fun onHeaderFunctionClick(index: Int)
    /**
     * The tapped GridInfo itself is passed, so its guid, url and scriptUrl are available to the
     * handler.
     */
    fun onRecommendGridClick(gridInfo: GridInfo)
    fun onOrderListClick()
    fun onMoreGridClick(gridInfo: GridInfo)
    fun onGameClick()
    fun onRecentGameClick(gridInfo: GridInfo)
    fun onFirstMainEntranceClick()
    fun onSecondMainEntranceClick()
    fun onMoreGameClick()
    fun onSettingsClick()
    fun onMessageClick()
    fun onNoticeClick()
    fun onNameClick()
    /**
     * Asks for the nickname to be fetched again; the new name reaches the screen through
     * showNickName.
     */
    fun refreshNickname()

    interface View : ErrorMessageView {
        fun initViews()
        // The header menu list is non-null; MeHeaderInfo.defaultData gives three blank tiles.
        fun showHeaderMenu(menu: List<HeaderFunctionInfo>)
        fun showAvatar(drawable: Drawable)
        // Takes an Int placeholder instead of a Drawable as used by showAvatar.
        fun showDefaultAvatar(placeholder: Int)
        fun showMineInfo(mineInfo: MineInfo?)
        fun showNickName(nickName: String?)
        // Unlike the recommend and more lists, this list may be null and has no visibility setter.
        fun showMainModule(list: List<GridInfo>?)
        fun setRecommendVisible(visible: Boolean)
        // Paired with setRecommendVisible; the list is non-null, so visibility is set separately.
        fun showRecommendList(list: List<GridInfo>)
        fun setMoreVisible(visible: Boolean)
        fun showMoreList(list: List<GridInfo>)
        fun setRecentGameVisible(visible: Boolean)
        fun showRecentGameList(list: List<GridInfo>)
        fun setMoreGameVisible(visible: Boolean)
        fun setGameVisible(visible: Boolean)
        fun showGameIcon(iconUrl: String)
        fun showTravelDataEntrance(info: TravelDataEntranceInfo?)
        /** [count] unread; [style] 0 a number, 1 a dot for unread push messages. */
        fun showMessageCount(count: Int, style: Int)
        fun showVipInfo(info: MeVipInfo?)
        // Takes the same MeVipInfo type as showVipInfo, but is a separate call.
        fun showVipRemind(info: MeVipInfo?)
        // A MeMayiEnegyInfo with both fields null, as defaultData gives, stands for the signed-out
        // state.
        fun showAntEnergyInfo(info: MeMayiEnegyInfo?)
    }
}
