package com.cytavel.vehicle.ui.widget

/** One row of a CommonListAdapter: the text it shows. */
open class HMUICommonAddressDataModel(var text: String = "")
