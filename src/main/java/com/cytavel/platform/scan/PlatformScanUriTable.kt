package com.cytavel.platform.scan

import com.sankuai.waimai.router.common.IUriAnnotationInit
import com.sankuai.waimai.router.common.UriAnnotationHandler

/** The scan screen's route, which PortalActivity opens for a scan link (the scan bundle's generated table is absent). */
class PlatformScanUriTable : IUriAnnotationInit {
    override fun init(handler: UriAnnotationHandler) {
        handler.register("", "", "/platform/scan", "com.cytavel.platform.scan.v2.NewPlatformScanActivity", false)
    }
}
