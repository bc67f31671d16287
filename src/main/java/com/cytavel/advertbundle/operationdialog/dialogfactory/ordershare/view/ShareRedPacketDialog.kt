/*
 * Shows a centered dialog that lets the user share a red-packet page, set up through the nested
 * Builder that holds the page content, icon drawable, tracking map, page id and click listener.
 * `newInstance` attaches the builder, and `initViews`, `initParams`, `getDialogChangedListener`
 * and the share paths read it without checking it, so it must be set first. `initViews` picks a
 * layout from `shareEntry`: entry 1 opens a separate share sheet, entry 2 shares straight from its
 * own buttons. Both paths end in `onShare`, which builds a `ShareInfo` from the page content and
 * hands it to `ShareCoreHandler`. Button clicks are reported through `OrderShareClickListener`,
 * and the share sheet also reports through `AdUbtUtils`.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory.ordershare.view

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrelia.ckshare.ShareInfo
import com.cytavel.ads.utils.EncodeUtils
import com.cytavel.advertbundle.operationdialog.basedialog.ActionBaseDialog
import com.cytavel.advertbundle.operationdialog.basedialog.AdBuilder
import com.cytavel.advertbundle.operationdialog.basedialog.AdDialogChangedListener
import com.cytavel.advertbundle.operationdialog.dialogfactory.ordershare.model.entity.PageContentBean
import com.cytavel.advertbundle.utils.AdUbtUtils
import com.cytavel.advertbundle.utils.AdvertH5Helper
import com.cytavel.bundlelibrary.share.shareView.shareall.ShareAllView
import com.cytavel.bundlelibrary.share.shareView.sharehandler.ShareCoreHandler
import com.cytavel.majia.R
import com.cytavel.ui.util.NoDoubleClickListener
import java.util.HashMap

class ShareRedPacketDialog(context: Context, themeResId: Int) : ActionBaseDialog(Gravity.CENTER, true, context, themeResId) {

    private var imageView: ImageView? = null
    /**
     * Set only by `newInstance`; reading it on an instance made any other way throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var builder: Builder

    companion object {
        @JvmStatic
        fun newInstance(builder: Builder): ShareRedPacketDialog {
            // The `!!` throws a `NullPointerException` if the builder has no context.
            val shareRedPacketDialog = ShareRedPacketDialog(builder.context!!, R.style.loadingdialog)
            shareRedPacketDialog.builder = builder
            return shareRedPacketDialog
        }
    }

    /**
     * Copies the share fields from the page content, then derives the mini-program path and, in
     * some cases, swaps in a different image.
     */
    private fun initShareInfo(pageContentBean: PageContentBean): ShareInfo {
        val shareInfo = ShareInfo().apply {
            title = pageContentBean.shareTitle
            desc = pageContentBean.shareDesc
            imageUrl = pageContentBean.shareThumb
            shareUrl = pageContentBean.shareUrl
            miniProgramUserName = pageContentBean.shareConfig?.shareMiniGramOriginId
        }
        pageContentBean.shareUrl?.let {
            // Picks the separator from whether the URL already has a query. For example,
            // "page?a=1" gets "&auth=1&originUrl=1", while "page" gets "?auth=1&originUrl=1".
            val urlWithParams = when {
                it.contains("?") -> "&auth=1&originUrl=1"
                else -> "?auth=1&originUrl=1"
            }
            // The mini-program path is `miniPath` followed by the URL-encoded share URL plus those
            // parameters. It is set only when both `shareUrl` and `miniPath` are non-null.
            pageContentBean.shareConfig?.miniPath?.let { path -> shareInfo.miniProgramPath = path + EncodeUtils.urlEncode(it + urlWithParams) }
        }
        pageContentBean.shareConfig?.let {
            // `wxMiniImg` replaces `shareThumb` only when both `miniPath` and the origin id are
            // present; otherwise the thumbnail stays.
            it.miniPath ?: return@let
            it.shareMiniGramOriginId ?: return@let
            shareInfo.imageUrl = it.wxMiniImg
        }
        return shareInfo
    }

    /**
     * Does nothing when no page content is set. The `ShareInfo` is rebuilt on every call, so it
     * always reflects the builder's current content.
     */
    private fun onShare(shareType: Int) {
        val pageContentBean = builder.pageContentBean ?: return
        val shareInfo = initShareInfo(pageContentBean)
        shareInfo.shareType = shareType
        // Only `shareUrl` gets the `shareResource` tag: 0 for type 1, 1 for type 2, and no tag for
        // any other type. `miniProgramPath` was already built from the untagged URL.
        val targetUrl = shareInfo.shareUrl
        when (shareType) {
            1 -> {
                shareInfo.shareUrl = AdvertH5Helper.appendUrlParam(targetUrl, "shareResource", "0")
            }
            2 -> {
                shareInfo.shareUrl = AdvertH5Helper.appendUrlParam(targetUrl, "shareResource", "1")
            }
        }
        ShareCoreHandler(context).run {
            // The share info is updated before `shareByType` runs, so the share uses this call's
            // data.
            updateShareInfo(shareInfo)
            shareByType(shareType, 5)
        }
    }

    private fun showShareView(platId: String) {
        // This writes into the builder's own map, so `mode_id` and `page_id` stay in it and are
        // overwritten on each call. If no map was set, tracking receives null.
        val hashMap = builder.hashMap?.apply {
            put("mode_id", platId)
            put("page_id", builder.pageId)
        }
        val shareAllView = ShareAllView(context)
        val showAsDialog = shareAllView.showAsDialog()
        // Offers only types 1 and 2, the two that `onShare` tags.
        shareAllView.setShareType(arrayListOf(1, 2))
        shareAllView.setOnShareClickListener { shareType, _ ->
            onShare(shareType)
            when (shareType) {
                1 -> {
                    AdUbtUtils.trackClick("platform", builder.pageId, "spinviter_share_wechat_app", hashMap)
                }
                2 -> {
                    AdUbtUtils.trackClick("platform", builder.pageId, "commonsharing_app_wechatmoments", hashMap)
                }
            }
            // The sheet closes after the share has started and the click has been tracked.
            showAsDialog.dismiss()
        }
        showAsDialog.show()
        //分享曝光
        AdUbtUtils.trackExpose("platform", builder.pageId, "commonsharing_app", "commonsharing_app", hashMap)
    }

    /**
     * Each setter returns the builder for chaining. The fields are public too, so they can also be
     * assigned directly.
     */
    class Builder(context: Context) : AdBuilder(context) {

        var pageId: String = ""
        var shareClickListener: OrderShareClickListener? = null
        var pageContentBean: PageContentBean? = null
        var drawable: Drawable? = null
        var hashMap: HashMap<String, String>? = null

        override fun create(): ShareRedPacketDialog {
            return ShareRedPacketDialog.newInstance(this)
        }

        fun setPageId(pageId: String): Builder {
            this.pageId = pageId
            return this
        }

        fun setShareClickListener(listener: OrderShareClickListener?): Builder {
            this.shareClickListener = listener
            return this@Builder
        }

        fun setPageContentBean(pageContentBean: PageContentBean): Builder {
            this.pageContentBean = pageContentBean
            return this@Builder
        }

        fun setDrawable(drawable: Drawable?): Builder {
            this.drawable = drawable
            return this@Builder
        }

        /**
         * Keeps a reference to the caller's map rather than a copy, so the keys added in
         * `showShareView` appear in the caller's map.
         */
        fun setHashMap(map: HashMap<String, String>): Builder {
            this.hashMap = map
            return this@Builder
        }

    }

    override fun getDialogChangedListener(): AdDialogChangedListener? {
        return builder.adDialogChangedListener
    }

    /**
     * Null when no page content has been set.
     */
    fun getPopupSwitch(): Boolean? {
        return builder.pageContentBean?.popSwitch
    }

    /**
     * Relies on `initViews` having already assigned `imageView`. Without page content it returns
     * before the drawable is applied. The three title texts are filled only for entry 1.
     */
    override fun initParams() {
        val pageContentBean = builder.pageContentBean ?: return
        builder.drawable?.let {
            imageView?.setImageDrawable(it)
        }
        if (pageContentBean.shareEntry == 1) {
            rootView?.findViewById<TextView>(R.id.textViewTitleTextPre)?.text = pageContentBean.dialog2TitleTextPre
            rootView?.findViewById<TextView>(R.id.textViewTitleTextMiddle)?.text = pageContentBean.dialog2TitleTextMiddle
            rootView?.findViewById<TextView>(R.id.textViewTitleTextEnd)?.text = pageContentBean.dialog2TitleTextEnd
        }
    }

    /**
     * Returns null for any `shareEntry` other than 1 or 2, including when there is no page
     * content.
     */
    override fun initViews(): View? {
        return when (builder.pageContentBean?.shareEntry) {
            1 -> View.inflate(builder.context, R.layout.ad_dialog_share_redpacket_no_channel, null).apply {
                imageView = findViewById(R.id.iconImage)
                // The confirm button passes its own event id as the `mode_id` used for share-sheet
                // tracking.
                findViewById<TextView>(R.id.click_right).setOnClickListener(object : NoDoubleClickListener() {
                    override fun onNoDoubleClick(view: View) {
                        builder.shareClickListener?.onUbtEvent("spinviter_sharepachetsbutton_app")
                        showShareView("spinviter_sharepachetsbutton_app")
                    }
                })
                findViewById<TextView>(R.id.click_left).setOnClickListener(object : NoDoubleClickListener() {
                    override fun onNoDoubleClick(view: View) {
                        builder.shareClickListener?.onUbtEvent("spinviter_sharepachets_cancelbutton_app")
                        dismiss()
                    }
                })
            }
            2 -> View.inflate(context, R.layout.ad_dialog_share_redpacket_channel, null).apply {
                imageView = findViewById(R.id.iconImage)
                findViewById<ImageView>(R.id.closeImg).setOnClickListener(object : NoDoubleClickListener() {
                    override fun onNoDoubleClick(view: View) {
                        builder.shareClickListener?.onUbtEvent("spinviter_share_shutupbutton_app")
                        dismiss()
                    }
                })

                // Entry 2 shares directly, without the share sheet. Only the listener event is
                // reported here, not the `AdUbtUtils` click tracking.
                findViewById<LinearLayout>(R.id.share_wx).setOnClickListener(object : NoDoubleClickListener() {
                    override fun onNoDoubleClick(view: View) {
                        onShare(1)
                        builder.shareClickListener?.onUbtEvent("spinviter_share_wechat_app")
                    }
                })
                findViewById<LinearLayout>(R.id.share_line).setOnClickListener(object : NoDoubleClickListener() {
                    override fun onNoDoubleClick(view: View) {
                        onShare(2)
                        builder.shareClickListener?.onUbtEvent("spinviter_share_wechatmoments_app")
                    }
                })
            }
            else -> {
                null
            }
        }
    }

    override fun setupDialogConfig(dialog: Dialog?) {
        // Returns without change when the dialog or its window is missing. Otherwise the width is
        // fixed to the `padding_300` dimension.
        val window = dialog?.window ?: return
        window.apply {
            val layoutParams = attributes
            layoutParams.width = window.context.resources
                    .getDimensionPixelSize(R.dimen.padding_300)
            attributes = layoutParams
        }
    }

    /**
     * Receives one content id per button press, sent after the press has been handled.
     */
    interface OrderShareClickListener {
        fun onUbtEvent(contentId: String)
    }

}
