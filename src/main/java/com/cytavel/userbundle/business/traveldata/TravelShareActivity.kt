/*
 * Shows a share sheet for travel data. The launching intent picks one of three card kinds:
 * summary, single trip or screenshot. The matching card view is added to the info container, and
 * four share entries are added to the top row. Nothing is rendered to a bitmap until the first
 * entry click, which draws the first card into shareBitmap and hands it to TravelShareHelper;
 * later clicks reuse that bitmap. Each click routes by entry code to feed sharing, WeChat friend
 * or moments sharing, or album saving after a storage permission request, and then records a
 * tracking event.
 */
package com.cytavel.userbundle.business.traveldata

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.gyf.barlibrary.BarHide
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.permission.OnPermissionListener
import com.cytavel.bundlelibrary.permission.PermissionHelper
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.FileUtils
import com.cytavel.publicbundle.utils.ScreenUtils
import com.cytavel.support.kotlin.extensions.throttleClick
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.medal.utils.MedalShareBitmapUtils
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataSceneInfo
import com.cytavel.userbundle.business.traveldata.share.TravelShareHelper
import com.cytavel.userbundle.business.traveldata.view.TravelChartView
import com.cytavel.userbundle.business.traveldata.view.TravelDataShareSummaryView
import com.cytavel.userbundle.business.traveldata.view.TravelOrderShareView
import com.cytavel.userbundle.business.traveldata.view.TravelScreenShotShareView
import kotlin.jvm.JvmStatic

/**
 * 行程相关分享页面，包括数据总结分享、行程分享、截图分享
 */
class TravelShareActivity : BaseActivity() {

    /**
     * Holds the card kinds, entry click codes and tracking source strings. The getters expose
     * these private values to callers outside the class. The helpers take the activity explicitly
     * because a companion can reach its private members only through an instance.
     */
    companion object {
        private const val TYPE_SUMMARY = 0

        private const val TYPE_ORDER = 1

        private const val TYPE_SCREENSHOT = 2

        private const val SHARE_TYPE_KEY = "share_type"

        /**
         * Entry codes for the feed and save entries. The two WeChat entries use the raw codes 1
         * and 2 instead, and those codes are passed on to shareToWeChat unchanged.
         */
        private const val SHARE_TYPE_MT = 10001

        private const val SHARE_TYPE_SAVE = 10002

        /**
         * Values sent as shareSource by trackShareClick, one per entry.
         */
        private const val SOURCE_MT = "0"

        private const val SOURCE_WECHAT = "1"

        private const val SOURCE_WECHAT_CIRCLE = "2"

        private const val SOURCE_SAVE = "3"

        fun getDefaultType() = TYPE_SUMMARY

        fun getTypeOrder() = TYPE_ORDER

        fun getTypeScreenshot() = TYPE_SCREENSHOT

        fun getSourceMt() = SOURCE_MT

        fun getSourceWechat() = SOURCE_WECHAT

        fun getSourceWechatCircle() = SOURCE_WECHAT_CIRCLE

        fun getSourceSave() = SOURCE_SAVE

        /**
         * 页面跳转方法，需要传递 shareType : Int 以确认分享类型
         *
         * @param type 分享类型，默认是总结类型
         * @param data 分享的数据，具体因不同的分享类型而不同
         */
        @JvmStatic
        fun startActivity(
                context: Context?,
                type: Int = TYPE_SUMMARY,
                data: Bundle? = null
        ) {
            // Extras from data are merged after share_type, so a share_type key inside data would
            // replace the type argument. With a null context the intent is still built but nothing
            // is started.
            with(Intent(context, TravelShareActivity::class.java)) {
                putExtra(SHARE_TYPE_KEY, type)
                data?.let {
                    putExtras(data)
                }
                context?.startActivity(this)
            }
        }


        /**
         * 根据屏幕的宽度调整顶部单个入口的宽度
         */
        private fun adjustItemWidth(itemView: View, activity: TravelShareActivity) {
            val itemParams = itemView.layoutParams
            if (itemParams is LinearLayout.LayoutParams) {
                // Splits the screen width into four equal slots, one per entry added by
                // addShareOptions; for example, a 1080 px wide screen gives each item 270 px.
                // Layout params of any other type are left untouched.
                itemParams.width = ScreenUtils.getScreenWidth(activity) / 4
                itemView.layoutParams = itemParams
            }
        }

        /**
         * 顶部入口点击事件的处理逻辑，需要特殊处理保存图片
         */
        private fun onShareItemClick(
                activity: TravelShareActivity,
                shareItemType: Int,
                itemView: View
        ) {
            throttleClick(1000L) {
                // The bitmap is captured lazily on the first click and reused afterwards, so later
                // changes to the card do not reach shared images.
                if (activity.shareBitmap == null) {
                    activity.captureShareImage()
                }
                // The when yields the tracking source. An unknown entry code returns from the
                // lambda before tracking, so only the four known entries are recorded.
                val source = when {
                    shareItemType == SHARE_TYPE_SAVE -> {
                        // SOURCE_SAVE is returned as soon as the request is made, not from the
                        // callback, so tracking does not depend on the permission result.
                        PermissionHelper.requestPermissions(
                                activity,
                                "申请存储权限",
                                "用于获取相册图片和视频",
                                object : OnPermissionListener {
                                    override fun onPermissionGranted() {
                                        // Saves the cached shareBitmap; the toast is shown from
                                        // the completion callback passed to saveBitmapToAlbum.
                                        MedalShareBitmapUtils.saveBitmapToAlbum(activity, activity.shareBitmap) {
                                            HMUIToast.toast(
                                                    activity,
                                                    activity.getString(R.string.user_str_medal_share_save_image)
                                            )
                                        }
                                    }

                                    override fun onPermissionDenied() {
                                    }

                                },
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        SOURCE_SAVE
                    }
                    shareItemType == SHARE_TYPE_MT -> {
                        // 分享到逛逛
                        activity.shareBitmap?.also {
                            // The bitmap itself is not passed here; it reaches the helper earlier
                            // through prepareShareBitmap in captureViewBitmap, and the null check
                            // only gates the call.
                            activity.shareHelper.shareToFeed(activity.feedTagGuid, activity.feedTagName)
                        }
                        SOURCE_MT
                    }
                    shareItemType == 1 -> {
                        // 分享到微信好友
                        activity.shareBitmap?.also {
                            // The entry code (1 here, 2 for moments) goes to shareToWeChat with
                            // shareWechatContent. Only setupOrderShare fills that text, so for
                            // other card kinds it stays empty.
                            activity.shareHelper.shareToWeChat(it, shareItemType, activity.shareWechatContent)
                        }
                        SOURCE_WECHAT
                    }
                    shareItemType == 2 -> {
                        // 分享到朋友圈
                        activity.shareBitmap?.also {
                            activity.shareHelper.shareToWeChat(it, shareItemType, activity.shareWechatContent)
                        }
                        SOURCE_WECHAT_CIRCLE
                    }
                    else -> {
                        return@throttleClick
                    }
                }
                // Tracks with the activity's card kind, not the entry code.
                activity.trackShareClick(source, activity.shareType)
            }
        }

        /**
         * 关闭当前的分享页面
         */
        private fun onCancelClick(activity: TravelShareActivity, cancelView: View) {
            activity.finish()
        }

    }

    /**
     * 当前分享的类型，具体值为 TYPE_xxx ，若初始化时没有传递，则默认是总结类型
     */
    private var shareType: Int = TYPE_SUMMARY

    private val inflater by lazy { LayoutInflater.from(this) }

    /**
     * 分享协助类
     */
    private val shareHelper by lazy { TravelShareHelper(this) }

    /**
     * Set by captureViewBitmap from the compressed capture; null until the first entry click
     * triggers a capture.
     */
    private var shareBitmap: Bitmap? = null

    /**
     * Feed tag and WeChat text read at share time. They stay empty unless the setup method for the
     * card kind finds values.
     */
    var feedTagGuid = ""
    var feedTagName = ""
    var shareWechatContent = ""

    override fun getContentView(): Int {
        return R.layout.user_travel_activity_share
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before addShareOptions and the setup switch, because both content choice and
        // tracking use it. A missing extra means the summary card.
        shareType = intent.getIntExtra(SHARE_TYPE_KEY, TYPE_SUMMARY)
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init()
        // Creates the lazy helper here and registers it, so it receives this activity's lifecycle
        // events.
        lifecycle.addObserver(shareHelper)
        addShareOptions()
        // 根据不同的分享构造不同的内容
        when (shareType) {
            TYPE_SUMMARY -> {
                setupSummaryShare()
            }
            TYPE_ORDER -> {
                setupOrderShare()
            }
            TYPE_SCREENSHOT -> {
                setupScreenShotShare()
            }
        }

        findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            onCancelClick(this, it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ImmersionBar set up in onCreate.
        ImmersionBar.with(this).destroy()
    }

    /**
     * 添加顶部的分享入口，例如逛逛
     */
    private fun addShareOptions() {
        // The call order here is the left-to-right order in the entry row, since each addShareItem
        // appends to the container.
        addShareItem(R.drawable.user_icon_travel_share_mt, "\u901b\u901b", SHARE_TYPE_MT)
        addShareItem(R.drawable.user_icon_travel_share_wx, "微信好友", 1)
        addShareItem(R.drawable.user_icon_travel_share_wx_circle, "微信朋友圈", 2)
        addShareItem(R.drawable.user_icon_travel_share_save, "保存图片", SHARE_TYPE_SAVE)
    }

    /**
     * 添加单个的分享入口
     */
    private fun addShareItem(@DrawableRes res: Int, txt: String, type: Int) {
        with(inflater.inflate(R.layout.user_travel_view_share_item, null)) {
            // The width is set in post, after addView has given the view LinearLayout params.
            // Because the view was inflated with a null parent, it has no layout params before it
            // is added.
            post {
                adjustItemWidth(this, this@TravelShareActivity)
            }
            findViewById<ImageView>(R.id.ivShareType).setImageResource(res)
            findViewById<TextView>(R.id.tvShareType).text = txt
            setOnClickListener {
                onShareItemClick(this@TravelShareActivity, type, it)
            }
            this@TravelShareActivity.findViewById<LinearLayout>(R.id.shareViewContainerLl).addView(this)
        }
    }

    /**
     * 初始化总结类型的分享内容
     */
    private fun setupSummaryShare() {
        with(TravelDataShareSummaryView(this, null, 0)) {
            // driverTrueUserFalse defaults to true, so without it the card shows the driver side.
            // The same flag picks the tag below.
            setData(
                    intent.getParcelableExtra("summary_scene_data"),
                    intent.getBooleanExtra("driverTrueUserFalse", true),
                    intent.getParcelableExtra("summary_driver_data"),
                    intent.getParcelableExtra("summary_user_data")
            )
            this@TravelShareActivity.findViewById<LinearLayout>(R.id.infoContainerRl).addView(this)
        }
        // 关联数据
        with(intent.getParcelableExtra<Parcelable>("summary_scene_data")) {
            // Any extra that is not a TravelDataSceneInfo, including a missing one, gives null
            // info and so an empty tag guid and name.
            val info = if (this is TravelDataSceneInfo) {
                this
            } else {
                null
            }
            // true picks driverShareTag and false picks userShareTag; a null tag or field falls
            // back to an empty string.
            feedTagGuid = if (intent.getBooleanExtra("driverTrueUserFalse", true)) {
                info?.driverShareTag?.guid ?: ""
            } else {
                info?.userShareTag?.guid ?: ""
            }
            feedTagName = if (intent.getBooleanExtra("driverTrueUserFalse", true)) {
                info?.driverShareTag?.name ?: ""
            } else {
                info?.userShareTag?.name ?: ""
            }
        }
    }

    /**
     * 初始化行程类型的分享内容
     */
    private fun setupOrderShare() {
        with(TravelOrderShareView(this, null, 0)) {
            val shareIcon = intent.getStringExtra("shareIcon")
            val shareUrl = intent.getStringExtra("shareTrackUrl")
            val shareHeadUrl = intent.getStringExtra("headUrl")
            val shareWX = intent.getStringExtra("tripShareCardTitle")
            // Only this card kind fills shareWechatContent. It also takes the feed tag straight
            // from extras rather than from scene info.
            shareWechatContent = intent.getStringExtra("shareWechatContent") ?: ""
            val shareTitle = intent.getStringExtra("copywriting")
            val shareStartPos = intent.getStringExtra("start")
            val shareEndPos = intent.getStringExtra("end")
            val shareQRCode = intent.getStringExtra("shareQRCode")
            val address = intent.getStringExtra("unit")
            feedTagGuid = intent.getStringExtra("feedTagGuid") ?: ""
            feedTagName = intent.getStringExtra("feedTagName") ?: ""
            // The argument order must match TravelOrderShareView.setData. Any of these strings is
            // null when its extra is missing.
            setData(
                    shareIcon,
                    shareHeadUrl,
                    shareWX,
                    shareTitle,
                    shareStartPos,
                    shareEndPos,
                    shareUrl,
                    shareQRCode,
                    address
            )
            this@TravelShareActivity.findViewById<LinearLayout>(R.id.infoContainerRl).addView(this)
        }
    }

    /**
     * 初始化截屏类型的分享内容
     */
    private fun setupScreenShotShare() {
        with(TravelScreenShotShareView(this, null, 0)) {
            val info = intent.getParcelableExtra<Parcelable>("summary_scene_data").let {
                if (it is TravelDataSceneInfo) it else null
            }
            val path = intent.getStringExtra("imgPath")
            setData(path)
            // dataIdentity decides between the driver and user tag here, instead of the boolean
            // flag used by the summary card. A missing extra counts as TRACK_KEY_DRIVER, and any
            // other value picks the user tag.
            feedTagGuid = when (intent.getIntExtra("dataIdentity", TravelChartView.TRACK_KEY_DRIVER)) {
                TravelChartView.TRACK_KEY_DRIVER -> info?.driverShareTag?.guid ?: ""
                else -> info?.userShareTag?.guid ?: ""
            }
            feedTagName = when (intent.getIntExtra("dataIdentity", TravelChartView.TRACK_KEY_DRIVER)) {
                TravelChartView.TRACK_KEY_DRIVER -> info?.driverShareTag?.name ?: ""
                else -> info?.userShareTag?.name ?: ""
            }
            this@TravelShareActivity.findViewById<LinearLayout>(R.id.infoContainerRl).addView(this)
        }
    }

    /**
     * 生成并返回指定 View 的 Bitmap
     */
    fun captureViewBitmap(context: Context, view: View, usingCache: Boolean): Bitmap? {
        // The view's tags hold the cached bitmap and a flag saying whether it must be redrawn. On
        // first use both may be absent.
        var cacheBitmap = view.getTag(R.id.cacheBitmapKey)
        var cacheValid = view.getTag(R.id.cacheBitmapDirtyKey)
        // 视图未被显示问题处理
        if (view.width + view.height == 0) {
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
            )
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
            )
            view.measure(widthMeasureSpec, heightMeasureSpec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val width = view.width
        val height = view.height

        // 创建缓存
        if (cacheBitmap !is Bitmap || cacheBitmap.width != width || cacheBitmap.height != height) {
            if (cacheBitmap is Bitmap && !cacheBitmap.isRecycled) {
                cacheBitmap.recycle()
            }
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            view.setTag(R.id.cacheBitmapKey, cacheBitmap)
            cacheValid = true
        }
        // 填充Bitmap
        if (!usingCache || cacheValid == true) {
            (cacheBitmap as Bitmap).eraseColor(context.resources.getColor(android.R.color.transparent))
            // Drawing happens when caching is off or the flag is true; with caching on, a reused
            // bitmap whose flag is false or missing keeps its old pixels. Erasing and then filling
            // white gives a white background behind transparent parts of the view.
            val canvas = Canvas(cacheBitmap).apply {
                drawColor(Color.WHITE)
            }
            view.draw(canvas)
            // Marks the cached pixels as current, so a later call with usingCache true can skip
            // drawing.
            view.setTag(R.id.cacheBitmapDirtyKey, false)
        }
        // The uncompressed bitmap stays in the view tag, while shareBitmap holds the result of
        // FileUtils.compressBitmap with 500.0. A non-null result is also handed to the helper.
        shareBitmap = FileUtils.compressBitmap(500.0, cacheBitmap as Bitmap)
        shareBitmap?.let {
            shareHelper.prepareShareBitmap(it)
        }
        return shareBitmap
    }

    /**
     * 分享入口点击埋点
     */
    fun trackShareClick(shareSource: String, shareType: Int) {
        // Reports the click as a ClickButtonEvent. dslType and dataIdentity are read from the
        // launching intent, with dataIdentity defaulting to TRACK_KEY_DRIVER as in
        // setupScreenShotShare.
        HiUBT.getInstance().track(
                ClickButtonEvent(
                        "platform",
                        "app_TravelDataInside",
                        "TravelDataInside_shareDetailClick"
                ).apply {
                    // 分享渠道
                    putBusinessInfo("shareSource", shareSource)
                    // 分享的详细类型
                    putBusinessInfo("sharecardType", shareType)
                    putBusinessInfo("dslType", intent.getStringExtra("dslType"))
                    putBusinessInfo("dataIdentity", intent.getIntExtra("dataIdentity", TravelChartView.TRACK_KEY_DRIVER))
                }
        )
    }

    /**
     * 生成当前分享展示内容的 Bitmap
     */
    fun captureShareImage() {
        // The screenshot card must be a ViewGroup whose first child is the part captured; other
        // kinds capture the card view itself. usingCache is false, so the view is always redrawn.
        if (shareType == TYPE_SCREENSHOT) {
            // 自定义分享页第一个将要展示的 View
            val cardView = (findViewById<LinearLayout>(R.id.infoContainerRl).getChildAt(0) as ViewGroup).getChildAt(0)
            captureViewBitmap(this, cardView, false)
        } else {
            // 自定义分享页第一个将要展示的 View
            val cardView = findViewById<LinearLayout>(R.id.infoContainerRl).getChildAt(0)
            captureViewBitmap(this, cardView, false)
        }
    }

    /**
     * 空实现
     */
    fun onShareDismissed() {

    }
}
