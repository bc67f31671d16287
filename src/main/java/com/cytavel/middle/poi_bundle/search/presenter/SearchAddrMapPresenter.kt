/*
 * Defines the contract between the map-based address picker screen and its presenter. The nested
 * View lists what the presenter can ask the screen to display, such as address text, tips, refresh
 * animation and polygon status. The outer methods are the events the screen forwards:
 * configuration, location refresh, map moves, city changes, list refresh and confirmation.
 */
package com.cytavel.middle.poi_bundle.search.presenter

import com.cytavel.bundlelibrary.business.presenter.common.BaseView
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.middle.poi_bundle.search.model.PoiModuleConfig
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem

import java.util.HashMap

interface SearchAddrMapPresenter : BasePresenter {

    interface View : BaseView, ErrorMessageView {
        fun getBusinessType(): Int
        fun showAddrMsg(cityName: String, addrName: String, addrDetail: String)
        fun showAreaTips()
        fun onTopBobbleShow(show: Boolean)
        fun onInitText(pageTitle: String, sureBtnTitle: String)
        fun startRefreshAnim()
        fun startRefreshAnimFormTime(time: Long)
        fun stopRefreshAnim()
        fun onPositionInPolygon(inPolygon: Boolean)
        fun showTopMsg(message: String)
        fun onHLInitText(pageTitle: String)
        fun onLocationFail()
        fun onHLObtionLocation(loc: String)
        fun modifyButtonBackground(r: Int)
        fun hideRestButton()
    }

    fun initWithConfig(poiModuleConfig: PoiModuleConfig?)

    fun refreshLocation()

    fun onSearchInputClick()

    fun onMapMoveEnd()

    fun onAddressSelected()

    fun onCityChanged()

    fun onPoiListRefresh()

    /**
     * Nullable, so callers must handle the case where nothing is selected yet. getExposureParams
     * is also nullable, while getTrackParams is declared non-null.
     */
    fun getSelectedResult(): SearchResultItem?

    fun getTrackParams(): HashMap<String, String>


    fun getExposureParams(): HashMap<String, String>?

    fun onConfirm()
}
