package com.cytavel.vehicle.ui.magicbanner

import com.cytavel.vehicle.ui.magicbanner.model.MagicViewInfo

/** The banner slid to the card at [position]. */
fun interface OnBannerChangeListener {
    fun onChanged(position: Int, info: MagicViewInfo)
}

/** The banner was shown or hidden (View.VISIBLE / View.GONE). */
fun interface OnBannerVisibilityStateListener {
    fun onVisibilityState(visibility: Int)
}

/** How a banner load ended: every card loaded, none did, or some (the loaded and failed cards). */
interface OnBannerLoadStateListener {
    fun onLoadSuccess()

    fun onLoadEmpty()

    fun onLoadFailed(loaded: List<MagicViewInfo>, failed: List<MagicViewInfo>)
}
