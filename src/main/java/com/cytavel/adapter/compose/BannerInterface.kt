package com.cytavel.adapter.compose

import android.view.View

/**
 * The host that shows a banner module's views.
 */
interface BannerInterface {

    fun onUpdateViews(banner: BaseBannerViews, views: List<View>)

    fun onRemoveView(banner: BaseBannerViews, view: View)
}
