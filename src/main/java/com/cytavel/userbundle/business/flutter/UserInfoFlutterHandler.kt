package com.cytavel.userbundle.business.flutter

import com.cytavel.userbundle.flutter.openFlutterContainer
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriHandler
import com.sankuai.waimai.router.core.UriRequest

/**
 * Routes /userPlatform/user_info_list and /userPlatform/user_info_download: the user's personal-info
 * list (or its download) is a Flutter page, opened with the route's path and query as its route.
 */
class UserInfoFlutterHandler : UriHandler() {
    override fun handleInternal(request: UriRequest, callback: UriCallback) {
        val uri = request.uri
        val route = (uri.path ?: "").trimStart('/') + (uri.query?.let { "?$it" } ?: "")
        openFlutterContainer(request.context, route)
        callback.onComplete(200)
    }
}
