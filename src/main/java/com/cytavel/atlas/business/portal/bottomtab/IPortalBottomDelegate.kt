package com.cytavel.atlas.business.portal.bottomtab

import com.cytavel.platform.service.bottomtab.BottomDotStyle

/** The home page that shows the bottom tabs' badges. */
interface IPortalBottomDelegate {
    fun onBottomDotUpdated(key: String, counter: Int, style: BottomDotStyle)
}
