/*
 * Sets out the two-way contract for the map address search screen. The screen passes user actions
 * to the presenter and reads back the selected result and the parameter maps. The presenter pushes
 * texts, address details, bubble visibility and refresh-animation state to the View and asks it
 * for the business type.
 */
package com.cytavel.middle.poi_bundle.searchaddress.presenter

import com.cytavel.bundlelibrary.business.presenter.common.BaseView
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.middle.poi_bundle.searchaddress.model.CityInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchHisInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem

import java.util.HashMap

interface SearchAddrMapPresenter : BasePresenter {

    fun onStart()

    fun onConfirmClick()

    fun onHintClick()

    fun onCityClick()

    fun locate()

    fun clearHistory()

    /**
     * 获取选中的poi信息
     */
    fun getSelectedItem(): SearchResultItem?

    /**
     * 获取历史listpoi
     */
    fun getHistoryMap(): HashMap<String, String>?

    /**
     * 获取城市的listpoi
     */
    fun getCityMap(): HashMap<String, String>?

    /**
     * 关键字搜索
     */
    fun search(
            type: Int,
            hisInfo: SearchHisInfo?,
            info: CityInfo?,
            params: Map<String, String>?
    )

    /**
     * Also takes on the shared view and error-message methods from BaseView and ErrorMessageView.
     */
    interface View : BaseView, ErrorMessageView {

        fun onInitText(hint: String, bottomText: String)

        fun showTopMsg(topMsg: String)

        fun stopRefreshAnim()

        fun startRefreshAnim()

        fun startRefreshAnimFormTime(time: Long)

        fun showAddrMsg(cityName: String, shortAddr: String, longAddr: String)

        fun onTopBobbleShow(show: Boolean)

        fun onLocationFail()

        // Lets the presenter read the business type from the screen instead of holding its own.
        fun getBusinessType(): Int
    }
}
