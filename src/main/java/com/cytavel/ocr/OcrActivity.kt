/*
 * Runs a document-photo capture screen whose whole state is one integer status, set by the
 * presenter through onStatusChange and drawn by switchToStatus as a different mix of visible views
 * and button texts. OcrBuildFactory picks the presenter from the upload type in the launch
 * parameter. Taps are forwarded to it according to the current status, as capture, confirm, cancel
 * or reset. Picked pictures arrive through onPicSelected, which stores the path that later preview
 * and rotate taps reuse. Page entry and exit are tracked on resume, pause and each real status
 * change, all sharing the parameter map built by ubtParams.
 */
package com.cytavel.ocr

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.hitchplatform.UseInfoUtils
import com.cytavel.chezhu.common.gone
import com.cytavel.chezhu.common.visible
import com.cytavel.majia.R
import com.cytavel.chezhu.R as ChezhuR
import com.cytavel.ocr.model.OcrModelConfig
import com.cytavel.ocr.model.OcrParseParam
import com.cytavel.ocr.presenter.OcrBuildFactory
import com.cytavel.ocr.presenter.OcrPresenter
import com.cytavel.ocr.transform.RotateTransformation
import com.cytavel.ocr.ubt.HitchUbt
import com.cytavel.ocr.ubt.values.HitchClickUbtLogValues
import com.cytavel.ocr.ubt.values.HitchPageOutUbtLogValues
import com.cytavel.ocr.ubt.values.HitchPageUbtLogValues
import com.cytavel.ui.widget.HMUICircularProgressBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import org.jetbrains.anko.startActivityForResult

/**
 * Receives status changes, picked pictures and parse results from its presenter through the
 * OcrPresenter.View callbacks further down.
 */
class OcrActivity : BaseActivity(), OcrPresenter.View {

    companion object {

        /**
         * Launches the screen for a result, so requestCode returns to the caller's
         * onActivityResult. The parameter may be null and travels under the same extra key that
         * initPresenter reads.
         */
        fun start(context: Activity, requestCode: Int, ocrParseParam: OcrParseParam?) {
            context.startActivityForResult<OcrActivity>(requestCode, "key_parse_ocr_param" to ocrParseParam)
        }
    }

    /**
     * Held only so onDestroy can release the bar; stays null when initNavigation throws.
     */
    private var mImmersionBar: ImmersionBar? = null
    private var mPresenter: OcrPresenter? = null
    /**
     * Read by every click handler and by page tracking. 0 is the guide. 1, 2, 3 and 5 show the
     * picture with retake, rotate and enlarge; 2 adds the loading view, 3 a failure icon and 5 a
     * success icon. 4 shows the warning with retry and cancel. 6 is the guide opened from status
     * 4.
     */
    private var mCurrentStatus: Int = 0
    private var mParam: OcrParseParam? = null
    /**
     * Last path passed to onPicSelected; it may be empty, which the preview and rotate taps both
     * treat as no picture.
     */
    private var mPath: String? = null
    /**
     * Always 0, 90, 180 or 270, because rotateImage wraps at 360 and onPicSelected resets it to 0.
     */
    private var mDegree: Float = 0f

    /**
     * Parsed from HTML once, on first use by status 0 or 6, and reused whenever the config
     * supplies no sub message.
     */
    private val mSubMsg: Spanned by lazy { Html.fromHtml(getString(R.string.hitch_ocr_sub_detail_msg)) }

    /**
     * Cached from the presenter in initPresenter; text and default-image lookups fall back to
     * built-in resources when it or its fields are null.
     */
    private var mOcrModelConfig: OcrModelConfig? = null

    /**
     * Logs page entry for whatever status the screen is in, so returning to the screen records the
     * current status again.
     */
    override fun onResume() {
        super.onResume()
        ubtIn()
    }

    /**
     * Pairs with onResume, logging exit for the same current status.
     */
    override fun onPause() {
        super.onPause()
        ubtOut()
    }

    override fun getContentView() = R.layout.activity_ocr

    /**
     * The presenter is built first, because initView and the click listeners call into it, and a
     * null presenter would make those calls silently do nothing.
     */
    override fun init() {
        super.init()
        initPresenter()
        initNavigation(R.color.hitch_color_000000)
        initView()
        initListener()
    }

    private fun initPresenter() {
        // Same key as start; a missing extra gives null, and the factory then receives a null
        // upload type.
        mParam = intent?.getParcelableExtra("key_parse_ocr_param")
        mPresenter = OcrBuildFactory.buildPresenter(this, this, mParam?.uploadType)
        mPresenter?.setParams(mParam)
        mOcrModelConfig = mPresenter?.getConfig()
        setPresenter(mPresenter)
    }

    private fun initView() {
        mPresenter?.reset()
    }

    /**
     * On API 23 and above the bar is also set to light status icons through
     * statusBarDarkFont(false); older versions skip that call, since dark status-bar icons only
     * exist from API 23. Any exception is printed and swallowed, which leaves mImmersionBar null.
     */
    private fun initNavigation(color: Int) {
        try {
            val bar = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ImmersionBar.with(this)
                        .statusBarDarkFont(false)
                        .statusBarColor(color)
                        .fitsSystemWindows(true)
            } else {
                ImmersionBar.with(this)
                        .statusBarColor(color)
                        .fitsSystemWindows(true)
            }
            bar.init()
            mImmersionBar = bar
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cached guid sent as "newid"; ubtParams fills it lazily.
     */
    var userGuid: String = ""

    private fun initListener() {
        val ivback = findViewById<ImageView>(ChezhuR.id.ivback)
        // In status 0 back cancels through the presenter; in every other status it asks the
        // presenter to reset instead.
        ivback?.setOnClickListener {
            if (mCurrentStatus == 0) {
                mPresenter?.cancel()
            } else {
                mPresenter?.reset()
            }
        }
        val confirmV = findViewById<RelativeLayout>(ChezhuR.id.btn_confirm)
        confirmV?.setOnClickListener {
            // 0 and 4 start a new capture, and 1 submits the shown picture. In status 6 the button
            // returns to the status-4 view locally, without the presenter. Statuses 2, 3 and 5
            // have no action.
            when (mCurrentStatus) {
                0, 4 -> mPresenter?.goCapture()
                1 -> mPresenter?.confirm()
                6 -> switchToAnalyzeFailed()
            }

            // Only statuses 0, 1 and 4 send a click event from this button.
            when (mCurrentStatus) {
                0 -> HitchUbt.trackClickHash(
                    HitchClickUbtLogValues.CLICK_GUIDE_PHOTO_CONFIRM_NEW,
                    ubtParams()
                )
                1 -> HitchUbt.trackClickHash(
                    HitchClickUbtLogValues.CLICK_CONFIRM_PHOTO_CONFIRM_NEW,
                    ubtParams()
                )
                4 -> HitchUbt.trackClickHash(
                    HitchClickUbtLogValues.CLICK_OCR_FAILED_APPLY_AGAIN_NEW,
                    ubtParams()
                )
            }
        }
        val resultV = findViewById<TextView>(ChezhuR.id.btn_result)
        resultV?.setOnClickListener {
            when (mCurrentStatus) {
                // Statuses 1, 2 and 3 retake the photo. In status 4 this button is the cancel button,
                // per its text set in switchToStatus.
                1, 2, 3 -> mPresenter?.goCapture()
                4 -> mPresenter?.cancel()
            }
            when (mCurrentStatus) {
                1 -> HitchUbt.trackClickHash(
                    HitchClickUbtLogValues.CLICK_APPLY_AGAIN_NEW,
                    ubtParams()
                )
                4 -> HitchUbt.trackClickHash(
                    HitchClickUbtLogValues.CLICK_OCR_FAILED_APPLY_CANCEL_NEW,
                    ubtParams()
                )
            }
        }

        val ocrIv = findViewById<ImageView>(ChezhuR.id.iv_ocr)
        ocrIv?.setOnClickListener {
            // Status 6 shows the default guide image rather than mPath, so there is nothing to
            // enlarge.
            if (mCurrentStatus == 6) return@setOnClickListener
            if (!mPath.isNullOrEmpty() && mPath!!.isNotEmpty()) {
                // Opens an external preview of the one picture at index 0. Without a path nothing
                // opens, but the tap is still tracked for statuses 1 and 4.
                val selector = PictureSelector.create(this)
                val selectList: MutableList<LocalMedia> = mutableListOf()
                val media = LocalMedia(
                    mPath,
                    450,
                    PictureMimeType.ofImage(),
                    PictureMimeType.createImageType(mPath)
                )
                selectList.add(media)
                selector.externalPicturePreview(0, selectList)
            }
            when (mCurrentStatus) {
                1 -> HitchUbt.trackClickHash(
                    HitchClickUbtLogValues.CLICK_AMPLIFY_PHOTO_NEW,
                    ubtParams()
                )
                4 -> HitchUbt.trackClickHash(
                    HitchClickUbtLogValues.CLICK_OCR_FAILED_AMPLIFY_PHOTO_NEW,
                    ubtParams()
                )
            }
        }
        val knowIV = findViewById<ImageView>(ChezhuR.id.iv_know_info)
        // iv_know_info is visible only in status 4, so the guide status 6 is reached only from
        // there, and its confirm button leads back to 4.
        knowIV?.setOnClickListener {
            switchToGuideStatus()
            HitchUbt.trackClickHash(
                HitchClickUbtLogValues.CLICK_OCR_FAILED_PHOTO_RULE_NEW,
                ubtParams()
            )
        }

        val rotateIv = findViewById<TextView>(ChezhuR.id.iv_rotate)
        rotateIv?.setOnClickListener {
            // Ignored in status 6 for the same reason as the preview. With no picture, rotateImage
            // does nothing, but the tap is still tracked.
            if (mCurrentStatus == 6) return@setOnClickListener
            rotateImage()
            when (mCurrentStatus) {
                1 -> HitchUbt.trackClickHash(
                    HitchClickUbtLogValues.CLICK_ROTATE_PHOTO_NEW,
                    ubtParams()
                )
                4 -> HitchUbt.trackClickHash(
                    HitchClickUbtLogValues.CLICK_OCR_FAILED_ROTATE_PHOTO_NEW,
                    ubtParams()
                )
            }
        }
    }

    /**
     * Replaces the picture with the default image; switchToAnalyzeFailed puts the picture back
     * later.
     */
    private fun switchToGuideStatus() {
        switchToStatus(6)
        showDefaultImage()
    }

    /**
     * Redraws mPath at the current mDegree, so the rotation chosen before opening the guide is
     * kept. With a null path the view keeps the default image.
     */
    private fun switchToAnalyzeFailed() {
        switchToStatus(4)
        if (mPath != null) {
            showImageWithDegree(mPath!!, mDegree)
        }
    }

    private fun rotateImage() {
        if (!mPath.isNullOrEmpty() && mPath!!.isNotEmpty()) {
            // Example: 270 + 90 = 360 and 360 % 360 = 0, so four taps return to the original
            // orientation.
            mDegree = (mDegree + 90f) % 360
            showImageWithDegree(mPath!!, mDegree)
        }
    }

    /**
     * Loads the file afresh each time and passes the accumulated degree, not a 90-degree step, to
     * RotateTransformation.
     */
    private fun showImageWithDegree(path: String, degree: Float) {
        Glide.with(this)
            .load(path)
            .transform(RotateTransformation(this, degree))
            .into(findViewById<ImageView>(ChezhuR.id.iv_ocr))
    }

    /**
     * Uses the config's default icon, or the built-in drawable, for load, placeholder and error
     * alike, so the view shows the same image while loading or when loading fails.
     */
    private fun showDefaultImage() {
        Glide.with(this)
            .load(mOcrModelConfig?.defaultIcon ?: R.drawable.hitch_drawable_ocr_default)
            .placeholder(mOcrModelConfig?.defaultIcon ?: R.drawable.hitch_drawable_ocr_default)
            .error(mOcrModelConfig?.defaultIcon ?: R.drawable.hitch_drawable_ocr_default)
            .into(findViewById<ImageView>(ChezhuR.id.iv_ocr))
    }

    private fun switchToStatus(status: Int) {
        // Only a real transition logs page entry. mCurrentStatus starts at 0, so a first switch to
        // status 0 logs nothing here and relies on onResume.
        val changed = status != mCurrentStatus
        mCurrentStatus = status
        if (changed) {
            ubtIn()
        }
        // Each branch sets visibility for the views it cares about, since views keep whatever the
        // previous status left. Only status 2 shows the loading view. Only 3 and 5 show the status
        // icon, with a failure or success image. Only 4 shows the warning message and the
        // iv_know_info icon.
        when (status) {
            0 -> {
                findViewById<TextView>(ChezhuR.id.iv_top_msg)?.run {
                    visible()
                    text = mOcrModelConfig?.modelName ?: getString(
                        R.string.hitch_ocr_top_message
                    )
                }
                findViewById<TextView>(ChezhuR.id.iv_sub_msg)?.run {
                    visible()
                    // A null config and a config with no detail message both give mSubMsg.
                    text = if (mOcrModelConfig == null) mSubMsg else mOcrModelConfig?.ocrDetailMsg ?: mSubMsg
                }
                findViewById<TextView>(ChezhuR.id.tv_confirm)?.run {
                    text = getString(R.string.hitch_ocr_use_confirm)
                }
                // The guide hides the retake button and the rotate and enlarge controls, leaving
                // confirm and back as the only actions.
                findViewById<TextView>(ChezhuR.id.btn_result)?.gone()
                findViewById<TextView>(ChezhuR.id.iv_warn_msg)?.gone()
                findViewById<ImageView>(ChezhuR.id.iv_status_view)?.gone()
                findViewById<HMUICircularProgressBar>(ChezhuR.id.loading_view)?.gone()
                findViewById<ImageView>(ChezhuR.id.iv_know_info)?.gone()
                findViewById<TextView>(ChezhuR.id.iv_rotate)?.gone()
                findViewById<TextView>(ChezhuR.id.iv_bigimage)?.gone()
            }
            1 -> {
                findViewById<TextView>(ChezhuR.id.iv_top_msg)?.run {
                    visible()
                    text = getString(R.string.hitch_ocr_top_message_has)
                }
                findViewById<TextView>(ChezhuR.id.tv_confirm)?.run {
                    text = getString(R.string.hitch_ocr_use_confirm_upload)
                }
                findViewById<TextView>(ChezhuR.id.btn_result)?.run {
                    visible()
                    text = getString(R.string.hitch_ocr_use_reconfrim)
                }
                findViewById<TextView>(ChezhuR.id.iv_rotate)?.visible()
                findViewById<TextView>(ChezhuR.id.iv_bigimage)?.visible()
                findViewById<TextView>(ChezhuR.id.iv_sub_msg)?.gone()
                findViewById<TextView>(ChezhuR.id.iv_warn_msg)?.gone()
                findViewById<ImageView>(ChezhuR.id.iv_status_view)?.gone()
                findViewById<HMUICircularProgressBar>(ChezhuR.id.loading_view)?.gone()
                findViewById<ImageView>(ChezhuR.id.iv_know_info)?.gone()
            }
            2 -> {
                findViewById<TextView>(ChezhuR.id.iv_top_msg)?.run {
                    visible()
                    text = getString(R.string.hitch_ocr_top_message_has)
                }
                findViewById<TextView>(ChezhuR.id.tv_confirm)?.run {
                    text = getString(R.string.hitch_ocr_use_uploading)
                }
                findViewById<TextView>(ChezhuR.id.btn_result)?.run {
                    visible()
                    text = getString(R.string.hitch_ocr_use_reconfrim)
                }
                findViewById<TextView>(ChezhuR.id.iv_rotate)?.visible()
                findViewById<TextView>(ChezhuR.id.iv_bigimage)?.visible()
                findViewById<TextView>(ChezhuR.id.iv_sub_msg)?.gone()
                findViewById<TextView>(ChezhuR.id.iv_warn_msg)?.gone()
                findViewById<ImageView>(ChezhuR.id.iv_status_view)?.gone()
                findViewById<HMUICircularProgressBar>(ChezhuR.id.loading_view)?.visible()
                findViewById<ImageView>(ChezhuR.id.iv_know_info)?.gone()
            }
            3 -> {
                findViewById<TextView>(ChezhuR.id.iv_top_msg)?.run {
                    visible()
                    text = getString(R.string.hitch_ocr_top_message_has)
                }
                findViewById<TextView>(ChezhuR.id.tv_confirm)?.run {
                    visible()
                    text = getString(R.string.hitch_ocr_use_upload_failed)
                }
                findViewById<TextView>(ChezhuR.id.btn_result)?.run {
                    visible()
                    text = getString(R.string.hitch_ocr_use_reconfrim)
                }
                findViewById<ImageView>(ChezhuR.id.iv_status_view)?.run {
                    visible()
                    setImageResource(R.drawable.hitch_drawable_pop_icon_failed)
                }
                findViewById<TextView>(ChezhuR.id.iv_rotate)?.visible()
                findViewById<TextView>(ChezhuR.id.iv_bigimage)?.visible()
                findViewById<TextView>(ChezhuR.id.iv_sub_msg)?.gone()
                findViewById<TextView>(ChezhuR.id.iv_warn_msg)?.gone()
                findViewById<HMUICircularProgressBar>(ChezhuR.id.loading_view)?.gone()
                findViewById<ImageView>(ChezhuR.id.iv_know_info)?.gone()
            }
            5 -> {
                findViewById<TextView>(ChezhuR.id.iv_top_msg)?.run {
                    visible()
                    text = getString(R.string.hitch_ocr_top_message_has)
                }
                findViewById<TextView>(ChezhuR.id.tv_confirm)?.run {
                    text = getString(R.string.hitch_ocr_use_upload_success)
                }
                findViewById<TextView>(ChezhuR.id.btn_result)?.run {
                    visible()
                    text = getString(R.string.hitch_ocr_use_reconfrim)
                }
                findViewById<ImageView>(ChezhuR.id.iv_status_view)?.run {
                    visible()
                    setImageResource(R.drawable.hitch_drawable_pop_icon_success)
                }
                findViewById<TextView>(ChezhuR.id.iv_rotate)?.visible()
                findViewById<TextView>(ChezhuR.id.iv_bigimage)?.visible()
                findViewById<TextView>(ChezhuR.id.iv_sub_msg)?.gone()
                findViewById<TextView>(ChezhuR.id.iv_warn_msg)?.gone()
                findViewById<HMUICircularProgressBar>(ChezhuR.id.loading_view)?.gone()
                findViewById<ImageView>(ChezhuR.id.iv_know_info)?.gone()
            }
            // The top message is hidden here. Confirm becomes the retry button and btn_result
            // becomes cancel, matching the status-4 branches of their click handlers.
            4 -> {
                findViewById<TextView>(ChezhuR.id.tv_confirm)?.run {
                    visible()
                    text = getString(R.string.hitch_ocr_use_reconfrim)
                }
                findViewById<TextView>(ChezhuR.id.btn_result)?.run {
                    visible()
                    text = getString(R.string.hitch_ocr_use_cancel)
                }
                findViewById<TextView>(ChezhuR.id.iv_warn_msg)?.visible()
                findViewById<ImageView>(ChezhuR.id.iv_know_info)?.visible()
                findViewById<TextView>(ChezhuR.id.iv_rotate)?.visible()
                findViewById<TextView>(ChezhuR.id.iv_bigimage)?.visible()
                findViewById<TextView>(ChezhuR.id.iv_top_msg)?.gone()
                findViewById<TextView>(ChezhuR.id.iv_sub_msg)?.gone()
                findViewById<ImageView>(ChezhuR.id.iv_status_view)?.gone()
                findViewById<HMUICircularProgressBar>(ChezhuR.id.loading_view)?.gone()
            }
            // Shows the same texts as status 0, but leaves rotate visible, even though its tap
            // returns early in this status.
            6 -> {
                findViewById<TextView>(ChezhuR.id.iv_top_msg)?.run {
                    visible()
                    text = mOcrModelConfig?.modelName ?: getString(
                        R.string.hitch_ocr_top_message
                    )
                }
                findViewById<TextView>(ChezhuR.id.iv_sub_msg)?.run {
                    visible()
                    text = if (mOcrModelConfig == null) mSubMsg else mOcrModelConfig?.ocrDetailMsg ?: mSubMsg
                }
                findViewById<TextView>(ChezhuR.id.tv_confirm)?.run {
                    text = getString(R.string.hitch_platform_join_dialog_i_know)
                }
                findViewById<TextView>(ChezhuR.id.iv_rotate)?.visible()
                findViewById<TextView>(ChezhuR.id.iv_bigimage)?.visible()
                findViewById<TextView>(ChezhuR.id.btn_result)?.gone()
                findViewById<TextView>(ChezhuR.id.iv_warn_msg)?.gone()
                findViewById<ImageView>(ChezhuR.id.iv_status_view)?.gone()
                findViewById<HMUICircularProgressBar>(ChezhuR.id.loading_view)?.gone()
                findViewById<ImageView>(ChezhuR.id.iv_know_info)?.gone()
            }
        }

    }

    override fun onStatusChange(status: Int) {
        // Skips drawing once the activity is finishing, so late presenter callbacks do not touch
        // its views.
        if (isFinishing) return
        switchToStatus(status)
    }

    /**
     * The status is logged under both "ocrstatus" and "identify_status"; null values become empty
     * strings.
     */
    override fun onParseUbt(ocrStatus: String?, reason: String?) {
        HitchUbt.trackClickHash(
            HitchClickUbtLogValues.CLICK_OCR_IDENTIFY_RESULT_NEW,
            ubtParams().apply {
                put("ocrstatus", ocrStatus ?: "")
                put("identify_status", ocrStatus ?: "")
                put("failcause", reason ?: "")
            })
    }

    override fun onPicSelected(path: String) {
        mPath = path
        // A new picture always starts unrotated, even if the previous one was turned.
        mDegree = 0f
        if (path.isNotEmpty() && path.count() > 0) {
            Glide.with(this)
                .load(path)
                .placeholder(mOcrModelConfig?.defaultIcon ?: R.drawable.hitch_drawable_ocr_default)
                .into(findViewById<ImageView>(ChezhuR.id.iv_ocr))
        } else {
            // An empty path falls back to the default image. mPath still holds the empty value, so
            // preview and rotate then do nothing.
            showDefaultImage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results stop here; the presenter gets only the request code and
        // data, never the result code.
        if (resultCode != Activity.RESULT_OK) return
        mPresenter?.onActivityResult(requestCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null when initNavigation failed, in which case nothing is released.
        mImmersionBar?.destroy()
    }

    /**
     * Returns a new map on every call, so onParseUbt can add its keys without affecting other
     * events.
     */
    private fun ubtParams() =
        hashMapOf(
            "businesstype" to ubtBizscene(),
            "CertifyChannel" to "1",
            "newid" to run {
                // Asks UseInfoUtils only while the cached guid is empty; an empty result is asked
                // for again on the next call.
                userGuid = if (TextUtils.isEmpty(userGuid))
                    UseInfoUtils.getInstance().getGuId() else userGuid
                userGuid
            },
            "certificateType" to (mOcrModelConfig?.certificateType ?: ""),
            "CertifyVersion" to "13"
        )

    /**
     * Only statuses 0, 1 and 4 have page events; the other statuses log nothing on entry or exit.
     */
    private fun ubtIn() {
        when(mCurrentStatus) {
            0 -> HitchUbt.trackPageHash(
                HitchPageUbtLogValues.PAGE_PHOTO_GUIDE_NEW_VERSION,
                ubtParams()
            )
            1 -> HitchUbt.trackPageHash(
                HitchPageUbtLogValues.PAGE_PHOTO_CONFIRM_NEW_VERSION,
                ubtParams()
            )
            4 -> HitchUbt.trackPageHash(
                HitchPageUbtLogValues.PAGE_PHOTO_IDENTIFY_FAIL_NEW_VERSION,
                ubtParams()
            )
        }
    }

    private fun ubtOut() {
        when(mCurrentStatus) {
            0 -> HitchUbt.trackPageOutHash(
                HitchPageOutUbtLogValues.PAGE_PHOTO_GUIDE_OUT_NEW_VERSION,
                ubtParams()
            )
            1 -> HitchUbt.trackPageOutHash(
                HitchPageOutUbtLogValues.PAGE_PHOTO_CONFIRM_NEW_VERSION,
                ubtParams()
            )
            4 -> HitchUbt.trackPageOutHash(
                HitchPageOutUbtLogValues.PAGE_PHOTO_IDENTIFY_FAIL_NEW_VERSION,
                ubtParams()
            )
        }
    }

    /**
     * Maps the parameter's scene code to the tracking business type: "202" gives "2" and "203"
     * gives "3". "201", any other code and a null parameter all give "1".
     */
    fun ubtBizscene(): String {
        return when (mParam?.bizScene) {
            "201" -> "1"
            "202" -> "2"
            "203" -> "3"
            else -> "1"
        }
    }
}
