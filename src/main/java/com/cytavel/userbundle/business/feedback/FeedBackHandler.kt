package com.cytavel.userbundle.business.feedback

import com.cytavel.userbundle.screenshot.HelpAndAdviseActivity
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriHandler
import com.sankuai.waimai.router.core.UriRequest

/**
 * Route /suggestions/detail: the help-or-advice page for the business in the "businessType" query
 * (none: the user picks one).
 */
class FeedBackHandler : UriHandler() {
    override fun handleInternal(request: UriRequest, callback: UriCallback) {
        val businessType = request.uri.getQueryParameter("businessType")?.toIntOrNull() ?: 0
        HelpAndAdviseActivity.start(request.context, businessType)
        callback.onComplete(200)
    }
}
