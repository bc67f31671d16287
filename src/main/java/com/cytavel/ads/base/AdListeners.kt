package com.cytavel.ads.base

import android.view.View
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean

/** Told when a template changed the creatives an ad view holds. */
interface IOnAdDataChangedListener {
    fun onAdDataChanged(adSourcesBean: HBAdSourcesBean)
}

/** Told when a creative of an ad view is clicked. */
interface AdClickListener {
    @Deprecated("", ReplaceWith("onAdClicked(view, position, creative)"))
    fun onAdClicked(position: Int, creative: HBAdCreativeBean)

    fun onAdClicked(view: View, position: Int, creative: HBAdCreativeBean)
}

/** Told whether a template's picture (or video) could be shown. */
interface ImageLoadListener {
    fun success()
    fun fail(errorMsg: String)
}

/** Load events of an ad view. */
open class OnAdEventListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int, message: String?) {}
}

/** Told when a cell of a banner or grid is clicked; url is the link the cell asks for, if any. */
interface OnCellClickListener {
    fun onCellClick(view: View, index: Int, url: Any?)
}
