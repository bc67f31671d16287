/*
 * Connects a hybrid web page to the native share UI, as the share-click listener and the nav-bar
 * and share behaviours that the web layer calls. Incoming share data becomes a ShareInfo loaded
 * into a ShareCoreHandler. After that, either a dialog of share items opens or, for a direct item,
 * the chosen platform is shared at once. initHandlers has to run first, and release tears down
 * what it set up. Share results are logged for analytics and sent back to the page through a
 * JavaScript callBack call.
 */
package com.cytavel.bundlelibrary.bifrost

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.carkey.hybrid.IWebView
import com.carkey.hybrid.JsonUtil
import com.carkey.hybrid.control.HybridCode
import com.carkey.hybrid.entity.HyCallBack
import com.talrelia.ckshare.ShareInfo
import com.cytavel.bundlelibrary.business.dialog.ShareDialog
import com.cytavel.bundlelibrary.share.base.model.entity.DirectSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.SharePro
import com.cytavel.bundlelibrary.share.base.model.entity.ShareUBTInfo
import com.cytavel.bundlelibrary.share.shareView.BaseShareView
import com.cytavel.bundlelibrary.share.shareView.shareall.ShareAllView
import com.cytavel.bundlelibrary.share.shareView.sharehandler.DefaultShareResultListener
import com.cytavel.bundlelibrary.share.shareView.sharehandler.QrShareHandler
import com.cytavel.bundlelibrary.share.shareView.sharehandler.ShareCoreHandler
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.web.behavior.HybridNavBarBehavior
import com.cytavel.bundlelibrary.web.behavior.HybridShareBehavior
import com.cytavel.bundlelibrary.web.hybrid.model.CallBackShareInfo
import com.cytavel.bundlelibrary.web.hybrid.model.ShareCallBackModel
import com.cytavel.bundlelibrary.web.util.ScreenshotContentObserver
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.publicbundle.utils.JsonUtils

/**
 * The web view is only reached through safe calls, so a null one turns menu setup and result
 * callbacks into no-ops.
 */
class ShareAdapter(
    var context: Context?,
    var webView: IWebView?
) : BaseShareView.OnShareClickListener, HybridNavBarBehavior, HybridShareBehavior {

    /**
     * Created on the first showShareDialog call and reused after that.
     */
    private var shareDialog: ShareDialog? = null
    private var page: String? = null
    private var channel: String? = null
    /**
     * Tells which entry point started the current share, using the SOURCE_ constants; it decides
     * whether onChangeListener shares at once and whether results are logged.
     */
    private var sourceType = 0
    /**
     * Platform picked in the last onChangeListener call, read by trackPlatformShare when a result
     * arrives.
     */
    private var shareType = 0
    /**
     * Time of the last accepted directItemShare; it is 0 until the first one.
     */
    private var lastShareTime: Long = 0
    private var shareCoreHandler: ShareCoreHandler? = null
    private var qrShareHandler: QrShareHandler? = null
    /**
     * Set by directShare and setNavBarRightShare; click and cancel tracking are skipped while it
     * is null.
     */
    private var ubtInfo: ShareUBTInfo? = null
    private var screenshotObserver: ScreenshotContentObserver? = null

    /**
     * Logs only when there is a non-empty page id and the type is 1–4 or 6. For example, type 5
     * from a direct item reaches onChangeListener but records nothing here.
     */
    private fun trackShareClick(shareType: Int) {
        val ubtInfo = ubtInfo ?: return
        val page = EmptyUtils.nullToEmpty(ubtInfo.pageid)
        if (TextUtils.isEmpty(page)) {
            return
        }
        val businessInfo = ubtInfo.businessInfo

        when (shareType) {
            1, 2, 3, 4, 6 -> UbtUtil.addClickBtn(
                page, "", "platform", businessInfo
            )
            else -> {
            }
        }
    }

    /**
     * A tap within 500 ms of the last accepted one is dropped: taps at t=1000 and t=1300 run only
     * the first. sourceType is set before onChangeListener, because that method only starts the
     * share for SOURCE_DIRECT_ITEM.
     */
    override fun directItemShare(sharePro: DirectSharePro) {
        // ignore repeated taps within 500 ms
        if (lastShareTime != 0L && System.currentTimeMillis() - lastShareTime < 500) {
            return
        }
        lastShareTime = System.currentTimeMillis()
        doShare(sharePro)
        sourceType = SOURCE_DIRECT_ITEM
        when (sharePro.tapType) {
            1 -> onChangeListener(1, sourceType)
            2 -> onChangeListener(2, sourceType)
            3 -> onChangeListener(3, sourceType)
            4 -> onChangeListener(4, sourceType)
            5 -> onChangeListener(5, sourceType)
            // Type 6 goes to the QR handler with this item's URL and background, skipping the
            // dismissal and click tracking in onChangeListener.
            6 -> {
                qrShareHandler?.setQrShareInfo(sharePro.shareUrl, sharePro.qrShareBg)
                qrShareHandler?.performShare(6)
            }
            else -> {
            }
        }
    }

    /**
     * Must run before any share call; otherwise doShare and the dialog reach null handlers through
     * safe calls and do nothing.
     */
    fun initHandlers() {
        shareCoreHandler = ShareCoreHandler(context)
        // The default listener runs first. Success is then logged, and the page hears the outcome
        // whether or not the share succeeded.
        shareCoreHandler!!.setShareResultListener(object : DefaultShareResultListener(context) {
            override fun OnShareResult(shareType: Int, isShareSuccess: Boolean) {
                super.OnShareResult(shareType, isShareSuccess)
                if (isShareSuccess) {
                    trackPlatformShare()
                }
                notifyWebShareResult(shareType, isShareSuccess)
            }
        })
        qrShareHandler = QrShareHandler(context)
        screenshotObserver?.register()
    }

    /**
     * Because the observer reference is cleared, a later initHandlers will not register it again.
     */
    fun release() {
        screenshotObserver?.unregister()
        shareCoreHandler?.release()
        qrShareHandler?.release()
        screenshotObserver?.unregister()
        screenshotObserver = null
    }

    /**
     * Loads the data and opens the dialog limited to shareParty. With SOURCE_DIRECT, a pick in the
     * dialog reaches onChangeListener without it calling performShare.
     */
    override fun directShare(sharePro: DirectSharePro) {
        sourceType = SOURCE_DIRECT
        page = sharePro.page
        ubtInfo = sharePro.ubtData
        doShare(sharePro)
        showShareDialog(
            sharePro.shareParty,
            sharePro.qrShareBg, sharePro.shareUrl, SOURCE_DIRECT
        )
    }

    override fun onPerformLeftClick() {

    }

    /**
     * The sourceType argument is ignored and the field decides instead; the chosen type is stored
     * for result tracking.
     */
    override fun onChangeListener(shareType: Int, sourceType: Int) {
        if (shareDialog != null && shareDialog!!.isShowing) {
            shareDialog!!.dismiss()
        }
        trackShareClick(shareType)
        this.shareType = shareType
        if (this.sourceType == SOURCE_DIRECT_ITEM) {
            shareCoreHandler?.performShare(shareType)
        }
    }

    @Deprecated("RideHistoryActivity 已被删除")
    override fun setNavBarRightCustService() {
        val jsonObject = JSONObject()
        jsonObject["title"] = context?.getString(R.string.bl_cust_service_title)
        // The new-task flag lets the activity start from a non-activity context.
        webView?.setOptionMenu(jsonObject) {
            val intent = Intent()
            context?.let {
                intent.setClassName(
                    it,
                    "com.cytavel.userbundle.business.ridehistory.history.RideHistoryActivity"
                )
            }
            startActivityInNewTask(context, intent)
        }
    }

    override fun setRightDealHistory() {
        val jsonObject = JSONObject()
        jsonObject["title"] = context?.getString(R.string.web_right_action_deal_history)
        webView?.setOptionMenu(jsonObject) { doNothing() }
    }

    @Deprecated("BikeRideShareActivity 已被删除")
    override fun setNavBarRightRideShare(sharePro: RideSharePro) {
        val jsonObject = JSONObject()
        jsonObject["title"] = context?.getString(R.string.bl_share)
        // A tap passes the ride guid, the creation time and page index 1 as extras, then logs
        // click_trip_share with page 1 and version 2.
        webView?.setOptionMenu(jsonObject) {
            val bikeType = sharePro.bikeType
            val intent = Intent()
            intent.putExtra("orderGuid", sharePro.rideGuid)
            intent.putExtra("createTime", sharePro.createTime)
            intent.putExtra("pageIndex", 1)
            if (!TextUtils.isEmpty(bikeType) && bikeType.equals("", ignoreCase = true)) {
                context?.let { intent.setClassName(it, "") }
            } else {
                context?.let { intent.setClassName(it, "") }
            }
            context?.startActivity(intent)
            val map = HashMap<String, String>()
            map["page"] = "1"
            map["version"] = "2"
            UbtUtil.addPlatformCustomEvent("click_trip_share", map)
        }
    }

    /**
     * An event without a channel reuses the previous one: channel A followed by an empty channel
     * is logged under A. The data loads now, but the dialog only opens on a menu tap, which also
     * sets SOURCE_EVENT.
     */
    override fun setNavBarRightShare(sharePro: EventSharePro) {
        if (TextUtils.isEmpty(sharePro.channel) && !TextUtils.isEmpty(channel)) {
            sharePro.channel = channel
        }
        ubtInfo = sharePro.ubtData
        channel = sharePro.channel
        doShare(sharePro)
        val jsonObject = JSONObject()
        jsonObject["title"] = context?.getString(R.string.bl_share)
        webView?.setOptionMenu(jsonObject) {
            sourceType = SOURCE_EVENT
            if (!TextUtils.isEmpty(sharePro.channel)) {
                val params = HashMap<String, String>()
                params["channel"] = sharePro.channel ?: ""
                UbtUtil.addPlatformCustomEvent("click_activity_share", params)
            }
            showShareDialog(
                sharePro.shareParty,
                sharePro.qrShareBg, sharePro.shareUrl, SOURCE_EVENT
            )
        }
    }

    override fun setNavBarTitle(title: String?) {}
    override fun setProgressVisible(isVisible: Boolean) {}
    override fun showRightAction(isShow: Boolean) {}
    override fun setNaviBarVisible(visible: Boolean) {}
    /**
     * A mediaType of 0 keeps the handler's current default share mode.
     */
    private fun doShare(share: SharePro) {
        val shareInfo = buildShareInfo(share)
        if (share.mediaType != 0) {
            shareCoreHandler?.setDefaultShareMode(share.mediaType)
        }
        shareCoreHandler?.updateShareInfo(shareInfo)
    }

    /**
     * A fresh view is built on every call while the dialog is reused. The QR listener captures
     * this call's sourceType, and both handlers are attached with the QR one first.
     */
    private fun showShareDialog(
        mShareType: ArrayList<Int>,
        qrShareBg: String?,
        url: String?,
        sourceType: Int
    ) {
        if (shareDialog == null) {
            shareDialog = ShareDialog(context)
        }
        val shareAllView = ShareAllView(context)
        shareAllView.setShareType(mShareType)
        shareAllView.setSourceType(sourceType)
        shareAllView.setOnShareClickListener(this)
        shareAllView.setOnCloseClickListener { onShareDialogClosed() }
        qrShareHandler?.setQrShareInfo(url, qrShareBg)
        qrShareHandler?.setShareResultListener { performShareType, isShareSuccess ->
            trackPlatformShareResult(
                sourceType,
                performShareType,
                isShareSuccess
            )
        }
        shareAllView.addShareItemHandler(qrShareHandler)
        shareAllView.addShareItemHandler(shareCoreHandler)
        shareDialog?.setContentView(shareAllView)
        shareDialog?.show()
    }

    /**
     * Pure-text data uses the text-only conversion; everything else uses the regular one.
     */
    private fun buildShareInfo(shareData: SharePro): ShareInfo {
        return if (shareData.isPureText) {
            shareData.convertToPureTextShareInfo()
        } else {
            shareData.convertToShareInfo()
        }
    }

    private fun onShareDialogClosed() {
        if (shareDialog != null && shareDialog!!.isShowing) shareDialog!!.dismiss()
        trackShareCancel()
    }

    /**
     * Logs the cancel only when ubtInfo has a non-empty page id.
     */
    private fun trackShareCancel() {
        val ubtInfo = ubtInfo ?: return
        val page = EmptyUtils.nullToEmpty(ubtInfo.pageid)
        if (TextUtils.isEmpty(page)) {
            return
        }
        UbtUtil.addClickBtn(
            page, "commonsharing_app_cancel", "platform",
            ubtInfo.businessInfo
        )
    }

    /**
     * Only successful QR shares from event or direct sources are logged; shareType goes unused.
     */
    private fun trackPlatformShareResult(sourceType: Int, shareType: Int, isShareSuccess: Boolean) {
        if (isShareSuccess) {
            if (sourceType == SOURCE_EVENT || sourceType == SOURCE_DIRECT) {
                val additionMap = HashMap<String, String>()
                additionMap["additionType"] = ""
                additionMap["additionValue"] = ""
                additionMap["flagType"] = ""
                additionMap["flagValue"] = ""
                UbtUtil.addPlatformClickBtn(
                    "",
                    "",
                    additionMap
                )
            }
        }
    }

    /**
     * The model is serialized and parsed back so that data holds a generic JSON structure. The URL
     * is whatever the core handler holds at the time of the call.
     */
    private fun notifyWebShareResult(shareType: Int, success: Boolean) {
        val callBack = HyCallBack()
        callBack.code = (if (success) HybridCode.OK else HybridCode.FAIL).code
        val shareUrl: String? = shareCoreHandler?.getShareCore()?.shareInfo?.shareUrl
        val info = CallBackShareInfo(shareType, shareUrl)
        callBack.data = JsonUtil.fromJson(
            JsonUtils.toJson(ShareCallBackModel("userShareCallBack", info)),
            Any::class.java
        )
        callBack.msg = ""
        callBack.callbackId = "-1"
        webView?.loadUrl("javascript:callBack(" + JsonUtil.toJson(callBack) + ")")
    }

    /**
     * Reads the shareType and sourceType fields, so a direct-item share is not logged here.
     */
    private fun trackPlatformShare() {
        val additionValue = when (shareType) {
            1, 2, 3, 4, 5, 6, 7 -> ""
            else -> ""
        }
        if (sourceType == SOURCE_EVENT || sourceType == SOURCE_DIRECT) {
            val additionMap = HashMap<String, String>()
            additionMap["additionType"] = ""
            additionMap["additionValue"] = additionValue
            additionMap["flagType"] = ""
            additionMap["flagValue"] = ""
            UbtUtil.addPlatformClickBtn(
                "",
                "",
                additionMap
            )
        }
    }

    private fun doNothing() {}

    /**
     * Without a context, nothing is started.
     */
    private fun startActivityInNewTask(context: Context?, i: Intent) {
        if (context != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context?.startActivity(i)
    }

    /**
     * SOURCE_DIRECT_ITEM is the only value for which onChangeListener starts the share itself.
     */
    companion object {
        const val SOURCE_EVENT = 1
        const val SOURCE_DIRECT = 2
        const val SOURCE_DIRECT_ITEM = 3
    }
}
