package com.cytavel.map.navigator

import com.sankuai.waimai.router.common.IUriAnnotationInit
import com.sankuai.waimai.router.common.UriAnnotationHandler

/** The navigation module's link: /hlmap_driver_navigation opens the drive navigation through HelloNaviSchemeActivity. */
class NaviUriTable : IUriAnnotationInit {
    override fun init(handler: UriAnnotationHandler) {
        handler.register("", "", "/hlmap_driver_navigation", "com.cytavel.map.navigator.scheme.HelloNaviSchemeActivity", false)
    }
}
