/*
 * Runs a driver-certification capture screen as the View of an OcrPresenter, which init builds
 * from the OcrParseParam passed through start. The screen draws whatever integer status the
 * presenter pushes through updateStatus. refreshView shows a loading state and asks the presenter
 * to load its config. applyConfig then stores the OcrModelConfig that decides video versus photo
 * mode, the guide texts and the default image. Button taps are routed by the current status to
 * presenter calls such as capture, confirm, finishPage or restoreOcrState, and each page state is
 * logged through DriverAuthUbt with a shared parameter map.
 */
package com.alnovel.business.driverauth

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.isVisible
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.ui.widget.HMUICircularProgressBar
import com.cytavel.vehicleplatform.utils.dp2px
import com.alnovel.business.driverauth.camera.FixedTextureVideoView
import com.alnovel.business.driverauth.handle.BackgroundInfo
import com.alnovel.business.driverauth.presenter.ocr.OcrBasePresenterImpl
import com.alnovel.business.driverauth.presenter.ocr.OcrPresenter
import com.cytavel.ocr.transform.RotateTransformation
import com.alnovel.business.driverauth.transform.RoundTransform
import com.alnovel.business.helper.DriverAuthH5Helper
import com.alnovel.business.hybrid.model.OcrModelConfig
import com.alnovel.business.hybrid.model.OcrParseParam
import com.alnovel.business.ubt.DriverAuthClickUbtLogValues
import com.alnovel.business.ubt.DriverAuthPageOutUbtLogValues
import com.alnovel.business.ubt.DriverAuthPageUbtLogValues
import com.alnovel.business.ubt.DriverAuthUbt
import com.alnovel.business.ubt.event.DriverAuthClickEvent
import com.alnovel.business.ubt.event.DriverAuthPageOutEvent
import com.alnovel.business.ubt.event.DriverDriverAuthPageEvent
import com.alnovel.business.utils.TypefacesTools
import com.alnovel.business.utils.appendParams
import com.alnovel.business.utils.formatUrl
import com.alnovel.business.widget.cornerlayout.RCRelativeLayout
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Status values handled here, taken from updateStatusView and the click routing: 0 guide before
 * upload, 1 checking the taken photo, 2 uploading, 3 upload failed, 4 recognition failed, 5 upload
 * succeeded, 6 photo rules.
 */
class OcrActivity : BaseActivity(), OcrPresenter.View {

    companion object {

        /**
         * Starts the screen for a result with the caller's request code. The param travels as an
         * extra under key_parse_ocr_param and is read back in initPresenter with
         * getSerializableExtra, so both key strings must stay equal.
         */
        fun start(context: Activity, requestCode: Int, parseParam: OcrParseParam?) {
            AnkoInternals.internalStartActivityForResult(context, OcrActivity::class.java, requestCode,
                    arrayOf("key_parse_ocr_param" to parseParam))
        }
    }

    /**
     * Kept so onDestroy can destroy it. It stays null if setStatusBarColor throws.
     */
    private var immersionBar: ImmersionBar? = null
    /**
     * Created in initPresenter before any other call that reads it, and every use is null-safe.
     */
    private var presenter: OcrPresenter? = null
    // 1：上传页  6：照片规范 4：识别失败页面
    private var status: Int = 0
    /**
     * Null until applyConfig runs. Until then isVideoMode is false, photoType is tracked as "2",
     * and texts taken from it are null.
     */
    private var modelConfig: OcrModelConfig? = null
    /**
     * Last path given to showPicture: null before any call, empty after the default image was
     * requested. onResume, rotateImage and reloadImage read it.
     */
    private var mPath: String? = null
    /**
     * Filled in initPresenter from the start extra. It decides the business type, the back-button
     * alert and the skip button.
     */
    private var parseParam: OcrParseParam? = null

    ////////////////////////////////////////////////////////////////////////////

    override fun updateBackground(colorInfo: BackgroundInfo) {
        // Applies the presenter-chosen look: the confirm button background, plus the same corner
        // icon on all four mask corners.
        findViewById<LinearLayout>(R.id.btn_confirm)?.setBackgroundResource(colorInfo.bgOcrConfirm)
        findViewById<ImageView>(R.id.mask_corner_left_top)?.setImageResource(colorInfo.iconCorner)
        findViewById<ImageView>(R.id.mask_corner_right_top)?.setImageResource(colorInfo.iconCorner)
        findViewById<ImageView>(R.id.mask_corner_left_bottom)?.setImageResource(colorInfo.iconCorner)
        findViewById<ImageView>(R.id.mask_corner_right_bottom)?.setImageResource(colorInfo.iconCorner)
    }

    /**
     * Ends the loading state started by refreshView and stores the config that the status views,
     * video mode, default image and tracking read later.
     */
    override fun applyConfig(ocrModelConfig: OcrModelConfig) {
        hideLoading()

        modelConfig = ocrModelConfig

        findViewById<TextView>(R.id.iv_sub_msg_title)?.apply {
            text = modelConfig?.describeName
        }
        //标题字体
        findViewById<TextView>(R.id.iv_sub_msg_title).typeface = TypefacesTools.getTypeface(this)
    }

    ////////////////////////////////////////////////////////////////////////////

    fun onReset() {

    }

    /**
     * Maps bizScene for tracking: "202" gives "2", "203" gives "3", and anything else, including
     * "201" or a null param, gives "1".
     */
    fun getBusinessType(): String {
        return when (parseParam?.bizScene) {
            "202" -> "2"
            "203" -> "3"
            else -> "1"
        }
    }

    /**
     * Logs entering (true) or leaving (false) the retention alert that the back button can show.
     */
    private fun trackPageState(isIn: Boolean) {
        if (isIn) {
            DriverAuthUbt.trackPageHash(DriverAuthPageUbtLogValues.PAGE_PHOTO_RENTENTION_VERSION, buildTrackParams())
        } else {
            DriverAuthUbt.trackPageOutHash(DriverAuthPageOutUbtLogValues.PAGE_PHOTO_RENTENTION_VERSION, buildTrackParams())
        }
    }

    override fun getContentView(): Int {
        return R.layout.driver_auth_activity_ocr
    }

    override fun init() {
        super.init()

        // The presenter and parseParam must exist before refreshView and updateSkipButton,
        // which both read them.
        initPresenter()
        // The ImmersionBar built here is also kept for onDestroy.
        setStatusBarColor(R.color.hitch_color_000000)//沉浸式状态栏
        refreshView()
        updateSkipButton(status)

        // The listeners read status, which stays 0 until the presenter calls updateStatus.
        bindClickListeners()

        // Lets a long detail message scroll inside its own view.
        findViewById<TextView>(R.id.iv_sub_msg)?.movementMethod = ScrollingMovementMethod.getInstance()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than RESULT_OK is dropped, so the presenter only receives successful
        // results with their request code and data.
        if (resultCode != RESULT_OK) return

        presenter?.onActivityResult(requestCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Passes true to release here, while onStop passes false.
        findViewById<FixedTextureVideoView>(R.id.videoView)?.release(true)
        immersionBar?.destroy()
    }

    override fun onPause() {
        super.onPause()
        // Pausing playback and logging page-out pair with onResume, which restarts playback and
        // logs page-shown.
        findViewById<FixedTextureVideoView>(R.id.videoView)?.pause()
        trackPageOut()
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume from the current screen and bar sizes.
        adjustLayoutRotation()
        // onStop released the player, so if the video container is still visible, the stored path
        // is set and started again.
        findViewById<RCRelativeLayout>(R.id.iv_video_player_container)?.let {
            if (it.visibility == View.VISIBLE) {
                mPath?.let { showVideo(it) }
            }
        }
        // Outside status 1 with no photo yet, the config image is shown. showPicture("") also stores
        // "" in mPath.
        if (status != 1 && TextUtils.isEmpty(mPath)) {
            showPicture("")
        }
        // Paired with trackPageOut in onPause, so each resume logs the current page again.
        trackPageShown()
    }

    override fun onStop() {
        super.onStop()
        findViewById<FixedTextureVideoView>(R.id.videoView)?.release(false)
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * view 部分
     */

    private fun showVideo(path: String) {
        // Shows the video container, sets the path and starts playback, then hides the still image
        // view so only one preview is visible.
        findViewById<RCRelativeLayout>(R.id.iv_video_player_container)?.let {
            it.visible()
            findViewById<FixedTextureVideoView>(R.id.videoView)?.setVideoPath(path)
            findViewById<FixedTextureVideoView>(R.id.videoView)?.start()
        }

        findViewById<ImageView>(R.id.iv_ocr)?.gone()
    }

    /**
     * Clockwise photo rotation in degrees. It stays among 0, 90, 180 and 270, and every
     * showPicture resets it to 0.
     */
    private var mPhotoRotate: Float = 0f

    /**
     * Records the path first so later resume, rotate and reload calls use it. A non-empty path
     * goes to the video player or the image view depending on isVideoMode; an empty one shows the
     * config image.
     */
    override fun showPicture(path: String) {
        mPath = path
        mPhotoRotate = 0f

        var has = false
        if (!TextUtils.isEmpty(path)) {
            has = true

            if (isVideoMode()) {
                showVideo(path)
            } else {
                findViewById<ImageView>(R.id.iv_ocr)?.visible()
                findViewById<RCRelativeLayout>(R.id.iv_video_player_container)?.gone()
                // Center crop, then 8 dp rounded corners. A later rotation reloads without both.
                Glide.with(this)
                        .load(path)
                        .transform(CenterCrop(), RoundTransform(this, 8.dp2px()))
                        .into(findViewById<ImageView>(R.id.iv_ocr))
            }
        }

        if (!has) {
            showDefaultImage()
        }
    }

    /**
     * ocrType 102 selects video. Any other value, or a missing config, means photo mode.
     */
    private fun isVideoMode(): Boolean {
        return modelConfig?.ocrType == 102
    }

    /**
     * The presenter is expected to answer through applyConfig, which hides the loading state
     * again.
     */
    override fun refreshView() {
        showLoading()
        presenter?.loadNetConfig()
    }

    private fun bindClickListeners() {

        //1. 重新上传照片弹层的按钮点击事件
        findViewById<TextView>(R.id.tv_cancelView)?.setOnClickListener {
            trackPageState(false)
            trackCancelClick()
            presenter?.finishPage()
        }
        findViewById<TextView>(R.id.tv_certiView)?.setOnClickListener {
            // Alert confirm opens the simplified apply H5 page with the current city, bizScene
            // "201" and applyMethod "10", logs the click, then closes this page.
            openH5Page("driver-apply-simplified", listOf(
                    "cityCode" to LocationManager.getInstance().cityCode,
                    "cityName" to LocationManager.getInstance().city,
                    "bizScene" to "201",
                    "applyMethod" to "10"
            ))
            trackPageState(false)
            trackSureClick()
            presenter?.finishPage()
        }

        //2. 导航栏按钮
        findViewById<ImageView>(R.id.ivback)?.setOnClickListener {

            // Back on the guide state either shows the retention alert or closes. In every other
            // state it asks the presenter to restore the OCR state instead of leaving.
            if (status == 0) {
                //如果status为0，说明还处于上传照片状态的页面
                val param = parseParam
                // The alert appears only for bizScene "201" with needPersuad "1". A null param or
                // any other values just close the page.
                if (param != null && param.bizScene == "201" && param.needPersuad == "1") {
                    trackPageState(true)
                    findViewById<LinearLayout>(R.id.llAlert)?.setVisibility(View.VISIBLE)
                } else {
                    presenter?.finishPage()
                }
            } else {
                //不在上传照片状态的页面
                presenter?.restoreOcrState()
            }
        }

        findViewById<LinearLayout>(R.id.btn_confirm)?.setOnClickListener {
            // Statuses 2, 3 and 5 match no branch, so the button does nothing while uploading or
            // after an upload result.
            when (status) {
                0 -> presenter?.capture()
                1 -> presenter?.confirm()
                4 -> presenter?.capture()
                6 -> reloadImage()
            }
            // Only 0, 1 and 4 are logged. For status 6, reloadImage has already run when this
            // returns early.
            val eventValue: DriverAuthClickEvent = when (status) {
                0 -> DriverAuthClickUbtLogValues.CLICK_GUIDE_PHOTO_CONFIRM_NEW
                1 -> DriverAuthClickUbtLogValues.CLICK_CONFIRM_PHOTO_CONFIRM_NEW
                4 -> DriverAuthClickUbtLogValues.CLICK_OCR_FAILED_APPLY_AGAIN_NEW
                else -> return@setOnClickListener
            }
            DriverAuthUbt.trackClickHash(eventValue, buildTrackParams())
        }
        findViewById<TextView>(R.id.btn_skip)?.setOnClickListener {
            // The button is shown or hidden by updateSkipButton; tapping it hands the finish to
            // the presenter.
            presenter?.finishWithResult()
        }
        //识别结果页面
        findViewById<TextView>(R.id.btn_result)?.setOnClickListener {
            // Statuses 1 and 2 retake the picture, status 4 closes the page, and any other status
            // does nothing.
            when (status) {
                1, 2 -> presenter?.capture()
                4 -> presenter?.finishPage()//识别失败结果界面,则将页面关闭
            }
            // Status 2 retakes without a click log, because only 1 and 4 map to events.
            val eventValue: DriverAuthClickEvent = when (status) {
                1 -> DriverAuthClickUbtLogValues.CLICK_APPLY_AGAIN_NEW
                4 -> DriverAuthClickUbtLogValues.CLICK_OCR_FAILED_APPLY_CANCEL_NEW
                else -> return@setOnClickListener
            }
            DriverAuthUbt.trackClickHash(eventValue, buildTrackParams())
        }
        //查看大图
        findViewById<ImageView>(R.id.iv_ocr)?.setOnClickListener {
            // The photo itself and the enlarge label below both open the same preview.
            amplifyPhoto()
        }
        //查看大图
        findViewById<TextView>(R.id.iv_bigimage)?.setOnClickListener {
            amplifyPhoto()
        }
        //查看照片规范
        findViewById<ImageView>(R.id.iv_know_info)?.setOnClickListener {
            // Switches to the rules view and logs the rule click whatever the current status is.
            showPhotoGuide()
            DriverAuthUbt.trackClickHash(DriverAuthClickUbtLogValues.CLICK_OCR_FAILED_PHOTO_RULE_NEW, buildTrackParams())
        }

        //图片旋转
        findViewById<TextView>(R.id.iv_rotate)?.setOnClickListener {
            // The rules view shows the config image rather than the photo, so rotation is ignored
            // there.
            if (status == 6) return@setOnClickListener
            rotateImage()
            val eventValue: DriverAuthClickEvent = when (status) {
                1 -> DriverAuthClickUbtLogValues.CLICK_ROTATE_PHOTO_NEW
                4 -> DriverAuthClickUbtLogValues.CLICK_OCR_FAILED_ROTATE_PHOTO_NEW
                else -> return@setOnClickListener
            }
            DriverAuthUbt.trackClickHash(eventValue, buildTrackParams())
        }
    }

    /**
     * Leaves the rules view for the recognition-failed state 4 and redraws the stored photo at its
     * current angle, since showDefaultImage replaced it.
     */
    private fun reloadImage() {
        presenter?.setStatus(4)
        mPath?.let {
            loadRotatedImage(it, mPhotoRotate)
        }
    }

    /**
     * Each tap adds 90 modulo 360, giving 0, 90, 180, 270, then 0 again. A null or empty path
     * means no photo is shown, so the angle stays unchanged.
     */
    private fun rotateImage() {
        mPath?.takeIf { !TextUtils.isEmpty(it) }?.let {
            mPhotoRotate = (mPhotoRotate + 90) % 360f
            loadRotatedImage(it, mPhotoRotate)
        }
    }

    /**
     * Used by both rotateImage and reloadImage, so the shown angle always equals mPhotoRotate.
     */
    private fun loadRotatedImage(path: String, rotation: Float) {
        // Unlike showPicture, only the rotation is applied here, without center crop or rounded
        // corners.
        Glide.with(this)
                .load(path)
                .transform(RotateTransformation(this, rotation))
                .into(findViewById<ImageView>(R.id.iv_ocr))
    }

    /**
     * If the video container is showing, it is swapped for the image view first. Then the config
     * image loads: url, or defaultUrl only when url is null.
     */
    private fun showDefaultImage() {
        if (findViewById<RCRelativeLayout>(R.id.iv_video_player_container)?.isVisible() == true) {
            findViewById<RCRelativeLayout>(R.id.iv_video_player_container)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_ocr)?.visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.iv_ocr)?.let {
            Glide.with(this).load(modelConfig?.url ?: modelConfig?.defaultUrl).into(it)
        }
    }

    /**
     * Asks the presenter for status 6, then replaces the preview with the config image.
     */
    private fun showPhotoGuide() {
        presenter?.setStatus(6)
        showDefaultImage()
    }

    /**
     * The rules view has no photo to enlarge, so taps there are ignored. Otherwise the presenter
     * opens the preview, and only statuses 1 and 4 are logged.
     */
    private fun amplifyPhoto() {
        if (status == 6) return
        presenter?.previewPicture()
        val eventValue: DriverAuthClickEvent = when (status) {
            1 -> DriverAuthClickUbtLogValues.CLICK_AMPLIFY_PHOTO_NEW
            4 -> DriverAuthClickUbtLogValues.CLICK_OCR_FAILED_AMPLIFY_PHOTO_NEW
            else -> return
        }
        DriverAuthUbt.trackClickHash(eventValue, buildTrackParams())
    }

    /**
     * Resolves the page name to a full URL through DriverAuthH5Helper and normalizes it with
     * formatUrl. It then appends the pairs as parameters and opens the trimmed result with
     * WebStarter.
     */
    private fun openH5Page(url: String, params: List<Pair<String, String>>) {
        val schemeUrl = DriverAuthH5Helper.getH5Url(url).formatUrl()
        val h5Url = schemeUrl.appendParams(params)

        WebStarter.with(this)
                .url(h5Url.trim())
                .start()
    }

    /**
     * 自定义状态栏
     */
    private fun setStatusBarColor(@ColorRes colorResourceId: Int) {

        // Styling errors are caught and printed so the screen still opens. immersionBar is then
        // never assigned and stays null.
        try {
            // On Android M and later, dark status-bar icons are turned off to suit the black bar;
            // older versions only get the color.
            immersionBar = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ImmersionBar.with(this).statusBarDarkFont(false).statusBarColor(colorResourceId)
            } else {
                ImmersionBar.with(this).statusBarColor(colorResourceId)
            }).fitsSystemWindows(true).apply { init() }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 设置状态
     */
    override fun updateStatus(status: Int) {
        // The presenter's entry point for changing the page state. All drawing happens in
        // updateStatusView.
        updateStatusView(status)
    }

    /**
     * 更新状态view
     */
    private fun updateStatusView(index: Int) {

        // Compared before assigning so page-shown logging fires only on a real change. For
        // example, going from 0 to 1 logs the confirm page, while a repeated 1 logs nothing.
        val changed = index != this.status

        this.status = index

        if (changed) {
            trackPageShown()
        }

        // Re-evaluated on every call, because the skip button depends on the status.
        updateSkipButton(index)

        // Each branch sets the visibility of the shared views itself, so a new status needs the
        // same full list to avoid leftovers from the previous state.
        when (index) {
            0//初始化
            -> {
                findViewById<TextView>(R.id.iv_top_msg)?.let {
                    it.visible()
                    it.text = modelConfig?.modelName
                }
                findViewById<TextView>(R.id.iv_sub_msg)?.let {
                    it.visible()
                    it.text = modelConfig?.ocrDetailMsg
                }
                findViewById<TextView>(R.id.tv_confirm)?.let {
                    // The guide's confirm label differs between video and photo mode.
                    it.text = getString(if (isVideoMode()) R.string.hitch_ocr_video_use_confirm else R.string.hitch_ocr_use_confirm)
                }
                findViewById<TextView>(R.id.btn_result)?.gone()
                findViewById<TextView>(R.id.iv_warn_msg)?.gone()
                findViewById<ImageView>(R.id.iv_status_view)?.gone()
                findViewById<HMUICircularProgressBar>(R.id.loading_view)?.gone()
                findViewById<ImageView>(R.id.iv_know_info)?.gone()
                findViewById<TextView>(R.id.iv_rotate)?.gone()
                findViewById<TextView>(R.id.iv_bigimage)?.gone()
                // The subtitle shows only on the guide (0) and rules (6) states.
                findViewById<TextView>(R.id.iv_sub_msg_title)?.visible()
            }
            1//检查照片状态
            -> {
                findViewById<TextView>(R.id.iv_top_msg)?.let {
                    it.visible()
                    it.text = getString(if (isVideoMode()) R.string.hitch_ocr_video_top_message_has else R.string.hitch_ocr_top_message_has)
                }
                findViewById<TextView>(R.id.tv_confirm)?.let {
                    it.text = getString(R.string.hitch_ocr_use_confirm_upload)
                }
                findViewById<TextView>(R.id.btn_result)?.let {
                    it.visible()
                    it.text = getString(R.string.hitch_ocr_use_reconfrim)
                }
                findViewById<TextView>(R.id.iv_rotate)?.visible()
                findViewById<TextView>(R.id.iv_bigimage)?.visible()
                findViewById<TextView>(R.id.iv_sub_msg)?.gone()
                findViewById<TextView>(R.id.iv_warn_msg)?.gone()
                findViewById<ImageView>(R.id.iv_status_view)?.gone()
                findViewById<HMUICircularProgressBar>(R.id.loading_view)?.gone()
                findViewById<ImageView>(R.id.iv_know_info)?.gone()
                findViewById<TextView>(R.id.iv_sub_msg_title)?.gone()
            }
            2 //检查照片状态
            -> {//正在上传的状态
                findViewById<TextView>(R.id.iv_top_msg)?.let {
                    it.visible()
                    it.text = getString(if (isVideoMode()) R.string.hitch_ocr_video_top_message_has else R.string.hitch_ocr_top_message_has)
                }
                findViewById<TextView>(R.id.tv_confirm)?.let {
                    // In video mode, the uploading label gets a fixed time-estimate suffix.
                    it.text = getString(R.string.hitch_ocr_use_uploading) + if (isVideoMode()) "(预计10s)" else ""
                }
                findViewById<TextView>(R.id.btn_result)?.let {
                    it.visible()
                    it.text = getString(R.string.hitch_ocr_use_reconfrim)
                }
                findViewById<TextView>(R.id.iv_rotate)?.visible()
                findViewById<TextView>(R.id.iv_bigimage)?.visible()
                findViewById<TextView>(R.id.iv_sub_msg)?.gone()
                findViewById<TextView>(R.id.iv_warn_msg)?.gone()
                findViewById<ImageView>(R.id.iv_status_view)?.gone()
                // The uploading state is the only one that shows the spinner.
                findViewById<HMUICircularProgressBar>(R.id.loading_view)?.visible()
                findViewById<ImageView>(R.id.iv_know_info)?.gone()
                findViewById<TextView>(R.id.iv_sub_msg_title)?.gone()
            }
            3//上传失败的状态
            -> {
                findViewById<TextView>(R.id.iv_top_msg)?.let {
                    it.visible()
                    it.text = getString(if (isVideoMode()) R.string.hitch_ocr_video_top_message_has else R.string.hitch_ocr_top_message_has)
                }
                findViewById<TextView>(R.id.tv_confirm)?.let {
                    it.visible()
                    it.text = getString(R.string.hitch_ocr_use_upload_failed)
                }
                findViewById<TextView>(R.id.btn_result)?.let {
                    it.visible()
                    it.text = getString(R.string.hitch_ocr_use_reconfrim)
                }
                findViewById<ImageView>(R.id.iv_status_view)?.let {
                    it.visible()
                    // The failure icon here and the success icon in status 5 share the same status
                    // view.
                    it.setImageResource(R.drawable.hitch_drawable_pop_icon_failed)
                }
                findViewById<TextView>(R.id.iv_rotate)?.visible()
                findViewById<TextView>(R.id.iv_bigimage)?.visible()
                findViewById<TextView>(R.id.iv_sub_msg)?.gone()
                findViewById<TextView>(R.id.iv_warn_msg)?.gone()
                findViewById<HMUICircularProgressBar>(R.id.loading_view)?.gone()
                findViewById<ImageView>(R.id.iv_know_info)?.gone()
                findViewById<TextView>(R.id.iv_sub_msg_title)?.gone()
            }
            4//识别失败的状态
            -> {
                findViewById<TextView>(R.id.tv_confirm)?.let {
                    it.visible()
                    it.text = getString(R.string.hitch_ocr_use_reconfrim)
                }
                findViewById<TextView>(R.id.btn_result)?.let {
                    it.visible()
                    it.text = getString(R.string.hitch_ocr_use_cancel)
                }
                findViewById<TextView>(R.id.iv_warn_msg)?.apply {
                    // Shows the config's error message, or blank text when the config or its
                    // message is null.
                    this.text = modelConfig?.errorMsg ?: ""
                }
                findViewById<TextView>(R.id.iv_warn_msg)?.visible()
                findViewById<ImageView>(R.id.iv_know_info)?.visible()
                findViewById<TextView>(R.id.iv_rotate)?.visible()
                findViewById<TextView>(R.id.iv_bigimage)?.visible()
                findViewById<TextView>(R.id.iv_top_msg)?.gone()
                findViewById<TextView>(R.id.iv_sub_msg)?.gone()
                findViewById<ImageView>(R.id.iv_status_view)?.gone()
                findViewById<HMUICircularProgressBar>(R.id.loading_view)?.gone()
                findViewById<TextView>(R.id.iv_sub_msg_title)?.gone()
            }
            5//上传成功状态
            -> {
                findViewById<TextView>(R.id.iv_top_msg)?.let {
                    it.visible()
                    it.text = getString(if (isVideoMode()) R.string.hitch_ocr_video_top_message_has else R.string.hitch_ocr_top_message_has)
                }
                findViewById<TextView>(R.id.tv_confirm)?.let {
                    it.text = getString(R.string.hitch_ocr_use_upload_success)
                }
                findViewById<TextView>(R.id.btn_result)?.let {
                    it.visible()
                    it.text = getString(R.string.hitch_ocr_use_reconfrim)
                }
                findViewById<ImageView>(R.id.iv_status_view)?.let {
                    it.visible()
                    it.setImageResource(R.drawable.hitch_drawable_pop_icon_success)
                }
                findViewById<TextView>(R.id.iv_rotate)?.visible()
                findViewById<TextView>(R.id.iv_bigimage)?.visible()
                findViewById<TextView>(R.id.iv_sub_msg)?.gone()
                findViewById<TextView>(R.id.iv_warn_msg)?.gone()
                findViewById<HMUICircularProgressBar>(R.id.loading_view)?.gone()
                findViewById<ImageView>(R.id.iv_know_info)?.gone()
                findViewById<TextView>(R.id.iv_sub_msg_title)?.gone()
            }
            6//照片规范状态
            -> {
                findViewById<TextView>(R.id.iv_top_msg)?.let {
                    it.visible()
                    // Falls back to the stock top message when the config has no model name.
                    it.text = modelConfig?.modelName ?: getString(R.string.hitch_ocr_top_message)
                }
                findViewById<TextView>(R.id.iv_sub_msg)?.let {
                    it.visible()
                    it.text = modelConfig?.ocrDetailMsg
                }
                findViewById<TextView>(R.id.tv_confirm)?.let {
                    // In this state the confirm button runs reloadImage, going back to status 4
                    // with the photo.
                    it.text = getString(R.string.hitch_platform_join_dialog_i_know)
                }
                findViewById<TextView>(R.id.iv_rotate)?.gone()
                findViewById<TextView>(R.id.iv_bigimage)?.gone()
                findViewById<TextView>(R.id.btn_result)?.gone()
                findViewById<TextView>(R.id.iv_warn_msg)?.gone()
                findViewById<ImageView>(R.id.iv_status_view)?.gone()
                findViewById<HMUICircularProgressBar>(R.id.loading_view)?.gone()
                findViewById<ImageView>(R.id.iv_know_info)?.gone()
                findViewById<TextView>(R.id.iv_sub_msg_title)?.visible()

            }
        }

        // Video mode has no rotate or enlarge actions, so these are hidden after any branch above
        // turned them on.
        if (isVideoMode()) {
            findViewById<TextView>(R.id.iv_rotate)?.gone()
            findViewById<TextView>(R.id.iv_bigimage)?.gone()
        }
    }

    /**
     * Does nothing unless enableSkipButton is true. Then the button shows only for uploadType 5 on
     * status 0 and is hidden otherwise. When the flag is false or null, visibility stays as the
     * layout sets it.
     */
    private fun updateSkipButton(status: Int) {
        if (parseParam?.enableSkipButton == true) {
            if (parseParam?.uploadType == 5 && status == 0) {
                findViewById<TextView>(R.id.btn_skip)?.let {
                    it.visible()
                }
            } else {
                if (findViewById<TextView>(R.id.btn_skip)?.isVisible() == true) {
                    findViewById<TextView>(R.id.btn_skip)?.gone()
                }
            }
        }
    }

    /**
     * 获取屏幕可用高度
     */
    private fun getAvailableHeight(): Int {
        // Screen height minus the status and navigation bar heights. For example, 2400 - 80 - 120
        // = 2200 px.
        return ScreenUtils.getScreenHeight() - ImmersionBar.getStatusBarHeight(this) -
                ImmersionBar.getNavigationBarHeight(this)
    }

    /**
     * 布局做90度旋转
     */
    private fun adjustLayoutRotation() {
        // With the example above, maxHeight is 2200 and maxWidth is 1080 on a 1080 px wide screen.
        val maxHeight = getAvailableHeight()
        val maxWidth = ScreenUtils.getScreenWidth()
        //识别部分主布局
        findViewById<ConstraintLayout>(R.id.root)?.let {
            // Width and height are swapped: the root becomes 2200 wide and 1080 tall, so it fills
            // the screen once it is turned upright.
            val layoutParams = FrameLayout.LayoutParams(maxHeight, maxWidth)
            it.apply {
                // Turning 90 degrees clockwise about the top-left corner puts the view at x
                // -1080..0. Translating by the screen width, 1080, moves it back to 0..1080.
                this.pivotX = 0f
                this.pivotY = 0f
                this.layoutParams = layoutParams
                this.rotation = 90f
                this.translationX = maxWidth.toFloat()
            }
        }
    }


    /**
     * 初始化 presenter
     */
    private fun initPresenter() {
        // A missing or wrong-typed extra yields null, which is passed on to the presenter as is.
        parseParam = intent?.getSerializableExtra("key_parse_ocr_param") as? OcrParseParam
        // This screen acts as both the context and the View of the presenter.
        presenter = OcrBasePresenterImpl(this, this)
        presenter?.onParamsReceived(parseParam)
        // Also hands the presenter to BaseActivity.
        setPresenter(presenter)
    }

    ////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////// 埋点操作///////////////////////////////////

    private fun buildTrackParams(): HashMap<String, String> {
        // Builds a new map on each call, so trackIdentifyResult can add keys without changing
        // other events. photoType is "1" only for ocrType 101; video (102), other types and a
        // missing config all give "2".
        return hashMapOf("businesstype" to getBusinessType(),
                "CertifyChannel" to "1",
                "newid" to DBAccessor.getInstance().userAccessor.newId,
                "certificateType" to (modelConfig?.certificateType ?: ""),
                "CertifyVersion" to "13",
                "photoType" to if (modelConfig?.ocrType == 101) "1" else "2"
        )
    }

    /**
     * 埋点相关
     */
    private fun trackPageShown() {
        // Only statuses 0, 1 and 4 have page events; other states return without logging.
        val pageValue: DriverDriverAuthPageEvent = when (status) {
            //预上传页面
            0 -> DriverAuthPageUbtLogValues.PAGE_PHOTO_GUIDE_NEW_VERSION
            //结果确认页面
            1 -> DriverAuthPageUbtLogValues.PAGE_PHOTO_CONFIRM_VERSION
            //识别失败弹窗页面
            4 -> DriverAuthPageUbtLogValues.PAGE_PHOTO_IDENTIFY_FAIL_NEW_VERSION
            else -> return
        }
        DriverAuthUbt.trackPageHash(pageValue, buildTrackParams())
    }

    /**
     * Mirrors trackPageShown for the same three statuses, so every logged page-shown has a
     * matching page-out on pause.
     */
    private fun trackPageOut() {
        val pageValue: DriverAuthPageOutEvent
        when (status) {

            //预上传页面
            0 -> pageValue = DriverAuthPageOutUbtLogValues.PAGE_PHOTO_GUIDE_OUT_NEW_VERSION
            //结果确认页面
            1 -> pageValue = DriverAuthPageOutUbtLogValues.PAGE_PHOTO_CONFIRM_NEW_VERSION
            //识别失败弹窗页面
            4 -> pageValue = DriverAuthPageOutUbtLogValues.PAGE_PHOTO_IDENTIFY_FAIL_NEW_VERSION
            else -> return
        }
        DriverAuthUbt.trackPageOutHash(pageValue, buildTrackParams())
    }

    /**
     * Logs the cancel button of the retention alert.
     */
    private fun trackCancelClick() {
        val eventValue = DriverAuthClickUbtLogValues.CLICK_OCR_ALERT_CANCEL_NEW
        DriverAuthUbt.trackClickHash(eventValue, buildTrackParams())
    }

    /**
     * Logs the confirm button of the retention alert.
     */
    private fun trackSureClick() {
        val eventValue = DriverAuthClickUbtLogValues.CLICK_OCR_ALERT_SURE_NEW
        DriverAuthUbt.trackClickHash(eventValue, buildTrackParams())
    }

    /**
     * The same ocrStatus goes out under both ocrstatus and identify_status, and a null status or
     * reason is sent as an empty string.
     */
    override fun trackIdentifyResult(ocrStatus: String?, reason: String?) {
        val eventValue = DriverAuthClickUbtLogValues.CLICK_OCR_IDENTIFY_RESULT_NEW
        val trackParams = buildTrackParams()
        trackParams["ocrstatus"] = ocrStatus ?: ""
        trackParams["identify_status"] = ocrStatus ?: ""
        trackParams["failcause"] = reason ?: ""
        DriverAuthUbt.trackClickHash(eventValue, trackParams)
    }

}
