package com.cytavel.library.lego.helper.grid.helper

import android.view.ViewGroup
import com.cytavel.library.lego.helper.grid.model.GridListEntity
import com.cytavel.library.lego.helper.grid.model.GridSpotlight

/**
 * The page's side of a grid spotlight: whether one may show (event 0 = data arrived, 1 = about to
 * draw), where it is drawn, and what happened to it.
 */
interface ISpotLightGuide {
    val footerOffsetPx: Int
    val statusBarHeight: Int

    fun canShowSpotlight(eventType: Int, gridEntity: GridListEntity?): Pair<Boolean, String>

    fun onSpotlightShow(spotlight: GridSpotlight?)

    fun onSpotlightNotShow(spotlight: GridSpotlight?, reason: String?)

    fun onSpotlightClick(jumpUrl: String?, businessType: Int, reason: Int, spotlight: GridSpotlight?)

    fun getAdvContainer(): ViewGroup?

    fun isUserScrolled(): Boolean
}
