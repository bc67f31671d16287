/*
 * Records a video through a full-screen camera preview under a guide mask, then passes the saved
 * file path to the presenter and closes. init applies the intent's params and callback id to the
 * presenter, lays out the mask and its animation from the presenter's sizes, and checks the camera
 * permission, showing an explanation dialog first when it is missing. Once the permission is
 * allowed, onAllowed builds the preview and opens the camera. A capture tap starts recording and
 * the mask animation, whose end runs recordFinishCallback. The capturing flag is shared by these
 * paths and mirrored on the capture button; onPause stops recording and onDestroy releases the
 * camera.
 */
package com.alnovel.business.driverauth

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.vehicleplatform.utils.dp2px
import com.alnovel.business.driverauth.camera.CameraManager
import com.alnovel.business.driverauth.camera.CameraMaskAnimation
import com.cytavel.chezhu.camera.CameraMaskView
import com.alnovel.business.driverauth.camera.MediaRecorderManager
import com.alnovel.business.driverauth.presenter.CapturePresenter
import com.alnovel.business.driverauth.presenter.ocr.CaptureNewPresenterImpl
import com.alnovel.business.permission.VehiclePermissionDelegate
import com.alnovel.business.ubt.DriverAuthClickUbtLogValues
import com.alnovel.business.ubt.DriverAuthPageOutUbtLogValues
import com.alnovel.business.ubt.DriverAuthPageUbtLogValues
import com.alnovel.business.ubt.DriverAuthUbt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivityForResult
import kotlin.math.ceil

class TakeVideoActivity : BaseActivity(), View.OnClickListener, CapturePresenter.View,
    VehiclePermissionDelegate.PermissionCallback {

    companion object {
        private const val EXTRA_PARAMS = "params"
        private const val EXTRA_CALLBACK_ID = "callbackId"
        const val REQUEST_CODE: Int = 0

        /**
         * Starts this screen for a result. params travels as a string extra and is read back in
         * init, where the presenter receives it as JSON; callbackId may be null.
         */
        fun start(context: Activity, requestCode: Int, params: String, callbackId: String? = null) {
            context.startActivityForResult<TakeVideoActivity>(
                requestCode, EXTRA_PARAMS to params,
                EXTRA_CALLBACK_ID to callbackId
            )
        }
    }

    private val presenter: CapturePresenter by lazy { CaptureNewPresenterImpl(this, this) }

    /**
     * Runs when the mask animation ends. Only a non-null path is passed to the presenter, and only
     * then does the screen close; otherwise the screen stays open with capturing cleared, so
     * another tap can record.
     */
    private val recordFinishCallback: () -> Unit = {
        capturing = false
        videoPath = CameraManager.instance.stopRecord()
        videoPath?.let { params ->
            presenter.returnFilePath(params)
            finish()
        }
    }

    /**
     * Every assignment also sets the capture button's selected state, so the button shows whether
     * a recording is running. The lookup is null-safe, so nothing happens when the view is absent.
     */
    private var capturing: Boolean = false
        set(value) {
            field = value
            findViewById<ImageView>(R.id.ivCapture)?.isSelected = capturing
        }

    private var immersionBar: ImmersionBar? = null

    private val permissionDelegate by lazy { VehiclePermissionDelegate(this, this) }

    /**
     * Created only in onAllowed, so it stays null until the camera permission is granted, and
     * startTakeVideo returns early while it is null.
     */
    private var cameraPreview: CameraPreview? = null

    private var videoPath: String? = null

    private val doubleTapCheck = DoubleTapCheck()

    /**
     * Scales by density, adds half a pixel, then rounds up: 56dp at density 3 gives 168.5, which
     * becomes 169 px.
     */
    private fun dpToPx(dp: Float): Int =
        ceil((dp * resources.displayMetrics.density + 0.5f).toDouble()).toInt()

    /**
     * Called from the explanation dialog's button. It closes the dialog, then requests the camera
     * permission, whose outcome returns through the delegate's callbacks such as onAllowed.
     */
    private fun dismissDialogAndRecheckPermission(
        dialog: EasyBikeDialog,
        activity: TakeVideoActivity,
        v: View
    ) {
        dialog.dismiss()
        activity.permissionDelegate.requestCameraPermission()

    }

    /**
     * Without the camera permission, the explanation dialog comes first and the request waits for
     * its button. With the permission, the request goes straight to the delegate.
     */
    private fun checkPermissions() {
        if (!permissionDelegate.hasCameraPermission(this)) {
            showPermissionExplain()
        } else {
            permissionDelegate.requestCameraPermission()
        }
    }

    private fun setupCamera() {
        // Fixes the preview rotation at 90 degrees, matching the 90 set as the animation's
        // direction.
        CameraManager.instance.setDisplayOrientation(90)
        setupMaskView()
        setupAnimationView()
    }

    private fun setupMaskView() {
        // Sizes the mask to the whole screen, with the camera size taken from the presenter. The
        // guide bitmap is drawn at the presenter's overlay position only when the presenter
        // returns a bitmap.
        findViewById<CameraMaskView>(R.id.cameraMaskView)?.run {
            setTotalWidth(DeviceUtil.getScreenWidth(this@TakeVideoActivity))
            setTotalHeight(DeviceUtil.getScreenHeight(this@TakeVideoActivity))
            setCameraSize(presenter.getPreviewWidth(), presenter.getPreviewHeight())
            presenter.getGuideBitmap()?.run {
                setHintIcon(presenter.getOverlayPosition().first, presenter.getOverlayPosition().second, this)
            }

            // From Android 10 on, this opts the mask out of forced dark mode, so the system does
            // not recolor it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isForceDarkAllowed = false
            }
        }
    }


    private fun setupAnimationView() {
        findViewById<CameraMaskAnimation>(R.id.animation_view)?.run {
            direction = 90f
            setTotalWidth(DeviceUtil.getScreenWidth(this@TakeVideoActivity))
            setTotalHeight(DeviceUtil.getScreenHeight(this@TakeVideoActivity))
            topMargin = 0.dp2px().toFloat()
            setCameraSize(presenter.getPreviewWidth(), presenter.getPreviewHeight())
        }
    }

    override fun getContentView(): Int = R.layout.driver_auth_activity_take_video

    /**
     * setupCamera runs after the params and callback id are applied, so the preview size, overlay
     * position and guide bitmap it reads come from a presenter that already holds them.
     */
    override fun init() {
        super.init()
        setPresenter(presenter)
        checkPermissions()
        val params = intent.getStringExtra(EXTRA_PARAMS)
        val callbackId = intent.getStringExtra(EXTRA_CALLBACK_ID)
        presenter.applyParamsJson(params)
        presenter.setCallbackId(callbackId)
        setupCamera()
    }

    override fun onClick(v: View?) {
        // When the check returns false, the tap is dropped before any button is handled.
        if (!doubleTapCheck.check()) {
            return
        }
        v?.run {
            when (id) {
                R.id.ivCapture -> {
                    // A capture tap during a recording is ignored, so startRecord is not called a
                    // second time.
                    if (capturing) {
                        return
                    }
                    startTakeVideo()
                    DriverAuthUbt.trackClickHash(
                        DriverAuthClickUbtLogValues.HITCH_CLICK_PHOTO_TAKE,
                        buildTrackParams()
                    )
                }
                R.id.ivBack -> {
                    finish()
                }
                R.id.ivLight -> {
                    // Toggles the light button's selected state and passes the new state to the
                    // flash, so the icon and the flash stay in step.
                    this@TakeVideoActivity.findViewById<ImageView>(R.id.ivLight).isSelected =
                        !this@TakeVideoActivity.findViewById<ImageView>(R.id.ivLight).isSelected
                    CameraManager.instance.setFlashEnabled(
                        this@TakeVideoActivity.findViewById<ImageView>(R.id.ivLight).isSelected
                    )
                }
            }
        }
    }

    private fun startTakeVideo() {
        // Returns early when there is no preview or surface holder yet, as before the permission
        // is granted. In that case nothing is recorded and capturing stays false.
        GlobalScope.launch(Dispatchers.Main) {
            val preview = cameraPreview ?: return@launch
            val holder = preview.holder ?: return@launch

            val isStart = CameraManager.instance.startRecord(
                holder,
                object : MediaRecorderManager.TakeVideoCallback {
                    override fun onError() {
                        capturing = false
                    }
                }
            )
            // Only a successful start sets capturing and starts the animation whose end stops the
            // recording. A failure reported later through onError just clears capturing.
            if (isStart) {
                capturing = true

                // 动画结束即录制完成
                findViewById<CameraMaskAnimation>(R.id.animation_view)?.startAnimation(
                    recordFinishCallback
                )

                withContext(Dispatchers.Main) {
                    showTip(SpannedString.valueOf(getString(R.string.hitch_ocr_video_filming)))
                }
            }

        }
    }

    /**
     * Sets a black status bar with fitsSystemWindows, then attaches this activity as the click
     * listener of the capture, back and light buttons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersionBar = ImmersionBar.with(this)
            .statusBarColor(R.color.sc_common_color_000000)
            .fitsSystemWindows(true)
        immersionBar?.init()
        bindClickListeners()

    }

    override fun onClose() {
        finish()
    }

    override fun onPrepared() {
    }

    /**
     * Called by the permission delegate once the camera is allowed. It creates the preview from
     * the presenter's sizes, adds it to the container and opens the camera on the preview's
     * surface holder.
     */
    override fun onAllowed() {
        val preview = CameraPreview(
            this,
            presenter.getPreviewWidth(),
            presenter.getPreviewHeight(),
            26.dp2px()
        )
        cameraPreview = preview
        findViewById<FrameLayout>(R.id.camera_preview)?.addView(preview)

        val holder = cameraPreview?.holder
        if (holder != null) {
            CameraManager.instance.openCamera(
                this,
                holder, presenter.getPreviewWidth(), presenter.getPreviewHeight()
            )
        }

        val cameraResolution = CameraManager.instance.getCameraConfig()
        // The resize is skipped when the camera config has no preview resolution, or when its x is
        // 0, which would divide by zero below.
        val point = cameraResolution.getPreviewResolution() ?: return
        if (point.x == 0) {
            return
        }

        // Fills the screen height and takes the width from the ratio y/x. For example, a 1920x1080
        // resolution on a screen 2340 px tall gives 1080/1920 × 2340 = 1316 px wide.
        cameraPreview?.run {
            layoutParams?.width =
                ((point.y.toDouble() / point.x) * DeviceUtil.getScreenHeight(this@TakeVideoActivity)).toInt()
            layoutParams?.height = DeviceUtil.getScreenHeight(this@TakeVideoActivity)
            requestLayout()
        }
    }

    /**
     * Clears capturing so the button is unselected, then releases the shared camera instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        capturing = false
        CameraManager.instance.release()
        immersionBar?.destroy()
    }

    override fun onReleased() {
    }

    override fun onPause() {
        super.onPause()
        // The returned path is discarded here, so a recording cut short by leaving the screen
        // never reaches the presenter. Its countdown is reset with it, so back on the screen a tap
        // records anew.
        CameraManager.instance.stopRecord()
        capturing = false
        findViewById<CameraMaskAnimation>(R.id.animation_view)?.reset()
        DriverAuthUbt.trackPageOutHash(
            DriverAuthPageOutUbtLogValues.PAGE_PHOTO_TAKE_NEW_VERSION, buildTrackParams()
        )
    }

    override fun onResume() {
        super.onResume()
        // Shifts the tip right by half the presenter's screen width less 36dp. With a width of
        // 1080 and 36dp converting to 108 px, the offset is 432 px.
        val offsetX = presenter.getScreenWidth() / 2 - 36.dp2px()
        findViewById<TextView>(R.id.tips)?.translationX = offsetX.toFloat()

        DriverAuthUbt.trackPageHash(
            DriverAuthPageUbtLogValues.HITCH_PHOTO_TAKE_PAGE,
            buildTrackParams()
        )
    }

    override fun showTip(tip: Spanned) {
        findViewById<TextView>(R.id.tips)?.text = tip
    }

    override fun showWarning(tip: Spanned) {}

    override fun onFlashChanged(isOpen: Boolean) {}

    override fun onCaptureChanged(isOpen: Boolean) {}

    fun bindClickListeners() {
        findViewById<ImageView>(R.id.ivCapture)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivLight)?.setOnClickListener(this)
    }

    /**
     * Only the business type, the user id and the certificate type vary. certificateType falls
     * back to "1" when the presenter has no capture mode.
     */
    private fun buildTrackParams(): HashMap<String, String> {
        return hashMapOf<String, String>(
            "businesstype" to presenter.getBizSceneCode(),
            "CertifyChannel" to "1",
            "newid" to DBAccessor.getInstance().getUserAccessor().getNewId(),
            "certificateType" to (presenter.getCaptureMode() ?: "1"),
            "CertifyVersion" to "13",
            "photoType" to "2"
        )
    }

    /**
     * Back presses and outside touches do not close this dialog. Its tv_know button dismisses it
     * and then requests the camera permission.
     */
    private fun showPermissionExplain() {
        val view =
            LayoutInflater.from(this).inflate(R.layout.app_layout_auth_permission_explain, null)
        val tvPermissionStorageTitle = view.findViewById<TextView>(R.id.tv_permission_storage_title)
        tvPermissionStorageTitle.visible()
        val tvPermissionStorageContent =
            view.findViewById<TextView>(R.id.tv_permission_storage_content)
        tvPermissionStorageContent.visible()
        // The camera rows are shown only when the permission check fails. The storage rows above
        // are always shown.
        if (!permissionDelegate.hasCameraPermission(this)) {
            val tvPermissionCameraTitle = view.findViewById<TextView>(R.id.tv_permission_camera_title)
            tvPermissionCameraTitle.visible()
            val tvPermissionCameraContent =
                view.findViewById<TextView>(R.id.tv_permission_camera_content)
            tvPermissionCameraContent.visible()
        }

        // 对话框宽度为屏幕宽度减去 56dp
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val dialog = EasyBikeDialog.Builder(this)
            .setCanceledOnTouchOutside(false)
            .setContentView(view)
            .build()
        dialog.setWidth(screenWidth - dpToPx(56f))
        dialog.setCancelable(false)
        dialog.show()
        view.findViewById<View>(R.id.tv_know)
            .setOnClickListener { v ->
                dismissDialogAndRecheckPermission(dialog, this, v)
            }
    }

}
