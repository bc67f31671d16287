/*
 * Carries out an H5 page's native calls on its host, through the NavBarActions interface the host
 * implements. The customer-service call puts a localized text action on the right of the title
 * bar, pointing at customerServiceUrl. The share calls either set a share icon whose click opens
 * the share panel, open the panel at once, or share to one type directly through ShareCoreHandler.
 * Each share path builds its share info with convertToShareInfo.
 */
package com.cytavel.bundlelibrary.phWeb

import android.content.Context
import com.cytavel.atlas.business.setting.customerServiceUrl
import com.cytavel.bundlelibrary.share.base.model.entity.DirectSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.SharePro
import com.cytavel.bundlelibrary.share.shareView.shareall.ShareAllView
import com.cytavel.bundlelibrary.share.shareView.sharehandler.ShareCoreHandler
import com.cytavel.majia.R

/**
 * What an H5 page's native calls do to its host's title bar: the customer-service and deal-history actions,
 * and the share actions (a share icon that opens the share panel, the panel itself, or one share type).
 */
class JsApiAdapter(private val context: Context, private val actions: NavBarActions) {

    fun setNavBarRightCustService() {
        actions.setRightTextAction(context.getString(R.string.web_right_action_cust_service), customerServiceUrl)
    }

    fun setRightDealHistory() {
        // Passes null for both the text and the target URL. What that shows is up to the host.
        actions.setRightTextAction(null, null)
    }

    /**
     * The event and ride variants differ only in the SharePro type they accept, and both become a
     * share icon.
     */
    fun setNavBarRightShare(share: EventSharePro) = shareFromTitleBar(share)

    fun setNavBarRightRideShare(share: RideSharePro) = shareFromTitleBar(share)

    fun directShare(share: DirectSharePro) = showSharePanel(share)

    fun directItemShare(share: DirectSharePro) {
        // Skips the panel and shares straight to the type named by tapType.
        ShareCoreHandler(context, share.convertToShareInfo()).share(share.tapType)
    }

    private fun shareFromTitleBar(share: SharePro) {
        actions.setNavBarRightImage(R.drawable.web_nav_share)
        // Each call sets a new listener that holds its own share, so a click opens that share's
        // content.
        actions.setOnRightActionClickListener(object : OnRightActionClickListener {
            override fun onRightActionClick() = showSharePanel(share)
        })
    }

    private fun showSharePanel(share: SharePro) {
        val panel = ShareAllView(context)
        // A null shareParty leaves the panel's share types as ShareAllView sets them.
        share.shareParty?.let { panel.setShareType(it) }
        panel.addShareItemHandler(ShareCoreHandler(context, share.convertToShareInfo()))
        // A new panel and handler are built on each call, so clicking twice opens two panels.
        panel.showAsDialog().show()
    }

    interface OnRightActionClickListener {
        fun onRightActionClick()
    }

    /** The title-bar and page calls an H5 page makes on its host. */
    interface NavBarActions {
        fun setRightTextAction(text: String?, targetUrl: String?)
        fun setNavBarRightImage(resId: Int)
        fun setTitleText(text: String)
        fun setTopContainerVisible(isVisible: Boolean)
        fun setNaviBarVisible(isVisible: Boolean)
        fun setLeftCloseEnabled(enabled: Boolean)
        fun setRightText(text: String)
        fun setNavBarRightCustService()
        fun setOnRightActionClickListener(listener: OnRightActionClickListener)
        fun setRightDealHistory()
        fun setNavBarTitle(title: String)
        fun setProgressVisible(visible: Boolean)
        fun onPageClosed()
        fun setNavBarRightShare(shareContent: EventSharePro)
        fun directItemShare(eventSharePro: DirectSharePro)
        fun setNavBarRightRideShare(shareContent: RideSharePro)
        fun directShare(eventSharePro: DirectSharePro)
        fun showRightAction(isShow: Boolean)
    }
}
