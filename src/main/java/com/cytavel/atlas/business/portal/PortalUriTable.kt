package com.cytavel.atlas.business.portal

import com.sankuai.waimai.router.common.IUriAnnotationInit
import com.sankuai.waimai.router.common.UriAnnotationHandler

/** The home page's route, which the login, order and H5 user pages open to go home (the app's generated table is absent). */
class PortalUriTable : IUriAnnotationInit {
    override fun init(handler: UriAnnotationHandler) {
        handler.register("", "", "/app/home", "com.cytavel.atlas.business.portal.PortalActivity", false)
    }
}
