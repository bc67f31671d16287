package com.cytavel.platform.pages

import android.content.Intent
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.bundlelibrary.config.MainBottomTabConfig
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriHandler
import com.sankuai.waimai.router.core.UriRequest

/** A route to a main-page bottom tab: the tab registered under [tabKey], shown in a MainSubPageActivity. */
abstract class MainSubPage(private val tabKey: String) : UriHandler() {
    override fun handleInternal(request: UriRequest, callback: UriCallback) {
        MainSubPageActivity.start(request.context, tabKey)
        callback.onComplete(200)
    }
}

/** Routes /wallet and /home/wallet. */
class WalletPage : MainSubPage(MainBottomTabConfig.i)

/** Routes /mine and /home/me. */
class MePage : MainSubPage(MainBottomTabConfig.j)

/** Route /home/travel: back to the home page (the portal's travel tabs). */
class TravelPage : UriHandler() {
    override fun handleInternal(request: UriRequest, callback: UriCallback) {
        val intent = Intent(request.context, PortalActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        if (request.context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        request.context.startActivity(intent)
        callback.onComplete(200)
    }
}
