package com.cytavel.atlas.business.portal.bottomtab

import com.cytavel.platform.service.bottomtab.BottomDotStyle
import com.cytavel.platform.service.bottomtab.IBottomTabService

/** Hands badge updates to the home page while it is open (the portal sets itself as the delegate). */
class BottomTabServiceImpl : IBottomTabService {

    override fun updateBottomDot(key: String, counter: Int, style: BottomDotStyle) {
        delegate?.onBottomDotUpdated(key, counter, style)
    }

    fun setDelegate(portal: IPortalBottomDelegate?) {
        delegate = portal
    }

    companion object {
        @Volatile
        private var delegate: IPortalBottomDelegate? = null

        @JvmField
        val INSTANCE = BottomTabServiceImpl()
    }
}
