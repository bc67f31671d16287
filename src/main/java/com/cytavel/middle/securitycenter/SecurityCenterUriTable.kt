package com.cytavel.middle.securitycenter

import com.sankuai.waimai.router.common.IUriAnnotationInit
import com.sankuai.waimai.router.common.UriAnnotationHandler

/** The security centre's routes (its bundle's generated route table is absent). */
class SecurityCenterUriTable : IUriAnnotationInit {
    override fun init(handler: UriAnnotationHandler) {
        handler.register("", "", "/security/record/auth", "com.cytavel.middle.securitycenter.activity.SCRecordAuthActivity", false)
    }
}
