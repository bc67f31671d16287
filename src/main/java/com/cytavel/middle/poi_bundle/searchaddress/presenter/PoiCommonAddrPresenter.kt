package com.cytavel.middle.poi_bundle.searchaddress.presenter

import android.content.Context
import com.cytavel.middle.poi_bundle.searchaddress.model.PoiCommonAddressInfo

/** The common address row: loads the addresses and opens the page that sets or edits one. */
interface PoiCommonAddrPresenter {
    fun loadData(sceneType: Int)
    fun onAddressClick(info: PoiCommonAddressInfo)
    fun onDestroy()

    interface View {
        fun onDataRefresh(list: List<PoiCommonAddressInfo>)
        fun showError(msg: String?)
    }
}

fun PoiCommonAddrPresenter(context: Context?, view: PoiCommonAddrPresenter.View): PoiCommonAddrPresenter =
    PoiCommonAddrPresenterImpl(context, view)
