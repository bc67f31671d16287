package com.cytavel.vehicle.ui.widget

/** Told which CommonListAdapter row was tapped. */
interface CommonItemClickListener {
    fun onClickItem(data: HMUICommonAddressDataModel)
}
