/*
 * A driver-authentication camera screen that shows a live preview under a guide mask and lets the
 * user shoot a photo or pick one from the gallery. The result goes to a presenter for processing.
 * init wires the presenter, checks camera permission, passes the intent extras on, then sets up
 * the mask and click listeners. Taking a photo swaps the capture bar for a confirm bar, and
 * Confirm or Cancel either processes the bytes or restarts the preview. The camera is the shared
 * CameraManager singleton: it is opened on each resume and released only in onDestroy.
 */
package com.alnovel.business.driverauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.invisible
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.support.kotlin.extensions.visibleIf
import com.cytavel.chezhu.camera.CameraManager
import com.cytavel.chezhu.camera.OnCaptureCallback
import com.alnovel.business.driverauth.presenter.CapturePresenter
import com.alnovel.business.driverauth.presenter.ocr.CaptureNewPresenterImpl
import com.alnovel.business.permission.VehiclePermissionDelegate
import com.alnovel.business.ubt.DriverAuthClickUbtLogValues
import com.alnovel.business.ubt.DriverAuthPageOutUbtLogValues
import com.alnovel.business.ubt.DriverAuthPageUbtLogValues
import com.alnovel.business.ubt.DriverAuthUbt

import kotlinx.android.synthetic.main.driver_auth_activity_capture_new.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import kotlin.math.ceil

class CaptureNewActivity: BaseActivity(), CapturePresenter.View, VehiclePermissionDelegate.PermissionCallback {

    /**
     * Built on first access. init calls setPresenter with it before any other presenter call, so
     * the extras and mask setup reach an existing instance.
     */
    private val presenter: CapturePresenter by lazy {
        CaptureNewPresenterImpl(this, this)
    }

    private val permissionDelegate: VehiclePermissionDelegate by lazy {
        VehiclePermissionDelegate(this, this)
    }

    companion object {
        /**
         * The "params" and "callbackId" extras set here are read back by init. A null callbackId
         * makes getStringExtra return null there.
         */
        fun startForResult(
            context: Activity,
            requestCode: Int,
            params: String,
            callbackId: String? = null
        ) {
            context.startActivityForResult<CaptureNewActivity>(
                requestCode,
                "params" to params,
                "callbackId" to callbackId
            )
        }

        /**
         * No extras are set, so init passes null for both params and callbackId to the presenter.
         */
        fun start(context: Context) {
            context.startActivity<CaptureNewActivity>()
        }
    }

    /**
     * Runs from the explanation dialog's button. The camera permission is requested only after
     * that tap, and the outcome comes back through onAllowed or onRefused.
     */
    private fun onKnowClicked(dialog: EasyBikeDialog, clicked: View?) {
        dialog.dismiss()
        permissionDelegate.requestCameraPermission()
    }

    private fun onGalleryClicked(clicked: View) {
        presenter.openGallery2()
        DriverAuthUbt.trackClickHash(
            DriverAuthClickUbtLogValues.CLICK_OCR_PICTURE_SELECT_NEW,
            getTrackingParams()
        )
    }

    private fun onCaptureClicked(clicked: View) {
        capturePhoto()
        DriverAuthUbt.trackClickHash(
            DriverAuthClickUbtLogValues.CLICK_OCR_TAKE_PHOTO_NEW,
            getTrackingParams()
        )
    }

    /**
     * Reverses what onPictureToken did: the preview restarts, and the capture bar and light toggle
     * return in place of the confirm bar.
     */
    private fun onCancelClicked(clicked: View) {
        CameraManager.SingTonHolder.instance.startPreview()
        flConfirm.gone()
        flCapture.visible()
        frameIvLight.visible()
    }

    private fun onConfirmClicked(clicked: View) {
        presenter.processCapture()
    }

    private fun onBackClicked(clicked: View) {
        finish()
    }

    /**
     * The selected state is flipped first and that new value drives toggleLight, so the icon and
     * the torch request stay in step.
     */
    private fun onLightClicked(clicked: View) {
        ivLight.isSelected = !ivLight.isSelected
        CameraManager.SingTonHolder.instance.toggleLight(ivLight.isSelected)
    }

    /**
     * Adds half a pixel, then rounds up. For example, 56dp at density 3.0 gives 168 + 0.5 = 168.5,
     * which ceil turns into 169.
     */
    private fun dpToPx(dp: Float): Int {
        val scale = resources.displayMetrics.density
        return ceil((dp * scale + 0.5f).toDouble()).toInt()
    }

    /**
     * Opens the camera with the same arguments as onResume, so the camera can be opened from
     * either path.
     */
    override fun onAllowed() {
        CameraManager.SingTonHolder.instance.openCamera(
            this, cameraSurfaceView.holder,
            DeviceUtil.getScreenWidth(this), DeviceUtil.getScreenHeight(this)
        )
    }

    override fun onRefused() = finish()

    /**
     * The mask frame and llCarMask are shown opposite ways: showing the frame hides llCarMask.
     */
    override fun setCarMaskVisible(visible: Boolean) {
        cameraMaskView.showFrame(visible)
        llCarMask.visibleIf(!visible)
    }

    override fun showCarTip(text: Spanned) {
        tvCarTip.text = text
    }

    override fun showTip(text: Spanned) {
        tvTip.text = text
    }

    override fun setGalleryVisible(visible: Boolean) {
        tvGallery.visibleIf(visible)
    }

    /**
     * The two tips switch in opposite directions. invisible keeps each tip's layout space, so the
     * translations set in onResume still apply.
     */
    override fun showPhotoTip() {
        tvTip.invisible()
        tvCarTip.visible()
    }

    override fun showCarTipOnly() {
        tvTip.visible()
        tvCarTip.invisible()
    }

    override fun getContentView() = R.layout.driver_auth_activity_capture_new

    override fun init() {
        super.init()

        setPresenter(presenter)

        // Runs before the extras are read. The permission outcome arrives later through the
        // callbacks.
        checkPermissions()

        val params = intent.getStringExtra("params")
        val callbackId = intent.getStringExtra("callbackId")
        presenter.setCallbackId(callbackId)
        presenter.applyParamsJson(params)

        setupCameraMask()
        bindClickListeners()
    }

    override fun onReady() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * setupWindowAnimations runs before super.onCreate, ahead of the base activity's own creation
     * steps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setupWindowAnimations()
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // Half the screen width minus 24dp. On a 1080px screen where dip2px gives 72 for 24dp,
        // that is 540 - 72 = 468px. Only tvTip is rotated; tvCarTip gets the shift alone.
        val tipTranslationX = (presenter.getScreenWidth() / 2 - DeviceUtil.dip2px(this, 24f)).toFloat()
        tvTip.translationX = tipTranslationX
        tvTip.rotation = 90f
        tvCarTip.translationX = tipTranslationX

        // Called on every resume, while releaseCamera is called only from onDestroy.
        CameraManager.SingTonHolder.instance.openCamera(
            this, cameraSurfaceView.holder,
            DeviceUtil.getScreenWidth(this), DeviceUtil.getScreenHeight(this)
        )

        DriverAuthUbt.trackPageHash(
            DriverAuthPageUbtLogValues.HITCH_PHOTO_TAKE_PAGE,
            getTrackingParams()
        )
    }

    override fun onPause() {
        super.onPause()
        DriverAuthUbt.trackPageOutHash(
            DriverAuthPageOutUbtLogValues.PAGE_PHOTO_TAKE_NEW_VERSION,
            getTrackingParams()
        )
    }

    /**
     * Only the icon state is cleared here; toggleLight is not called.
     */
    override fun onStop() {
        super.onStop()
        ivLight.isSelected = false
    }

    override fun onDestroy() {
        super.onDestroy()
        CameraManager.SingTonHolder.instance.releaseCamera()
    }

    private fun checkPermissions() {
        // Without permission the explanation dialog appears first, and the request waits for its
        // button. With permission the request is made at once.
        if(!permissionDelegate.hasCameraPermission(this)) {
            showPermissionExplain()
        } else {
            permissionDelegate.requestCameraPermission()
        }
    }

    private fun setupCameraMask() {
        CameraManager.SingTonHolder.instance.setCameraDisplayOrientation(90)

        cameraMaskView.apply {
            setTotalWidth(presenter.getScreenWidth())
            setTotalHeight(presenter.getScreenHeight())
            // Preview height is passed before width, in line with the 90-degree display
            // orientation set above.
            setCameraSize(presenter.getPreviewHeight(), presenter.getPreviewWidth())
            val bitmap = presenter.getGuideBitmap()
            // The hint icon is set only when the presenter supplies a guide bitmap.
            if (bitmap != null) {
                setHintIcon(presenter.getOverlayPosition().first, presenter.getOverlayPosition().second, bitmap)
            }
        }

        // On API 29 and up, force dark is turned off for the mask view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cameraMaskView.setForceDarkAllowed(false)
        }
    }

    private fun bindClickListeners() {
        tvGallery.setOnClickListener(this::onGalleryClicked)
        ivCapture.setOnClickListener(this::onCaptureClicked)
        ivCancel.setOnClickListener(this::onCancelClicked)
        ivConfirm.setOnClickListener(this::onConfirmClicked)
        ivBack.setOnClickListener(this::onBackClicked)
        ivLight.setOnClickListener(this::onLightClicked)
    }

    private fun capturePhoto() {
        CameraManager.SingTonHolder.instance.takePicture(object : OnCaptureCallback {
            // The confirm bar is shown before the bytes reach the presenter. Processing waits
            // until the user taps Confirm.
            override fun onPictureToken(capturedImageBytes: ByteArray) {
                flConfirm.visible()
                flCapture.gone()
                frameIvLight.gone()

                presenter.setCapturedImage(capturedImageBytes)
            }
        })
    }

    /**
     * A new map is built on each tracking call from the presenter's current state. certificateType
     * falls back to "1" when captureMode is null.
     */
    private fun getTrackingParams(): HashMap<String, String?> {
        return hashMapOf(
            "businesstype" to presenter.bizSceneCode,
            "CertifyChannel" to "1",
            "newid" to DBAccessor.getInstance().getUserAccessor().getNewId(),
            "certificateType" to (presenter.captureMode ?: "1"),
            "CertifyVersion" to "13",
            "photoType" to "1"
        )
    }

    private fun showPermissionExplain() {
        val context = this
        val permissionView = LayoutInflater.from(context)
            .inflate(R.layout.app_layout_auth_permission_explain, null)
        val tvPermissionStorageTitle: TextView =
            permissionView.findViewById(R.id.tv_permission_storage_title)
        // The storage rows are always hidden. The camera rows are hidden only if the permission is
        // already held.
        tvPermissionStorageTitle.gone()
        val tvPermissionStorageContent: TextView =
            permissionView.findViewById(R.id.tv_permission_storage_content)
        tvPermissionStorageContent.gone()
        if (permissionDelegate.hasCameraPermission(context)) {
            val tvPermissionCameraTitle: TextView =
                permissionView.findViewById(R.id.tv_permission_camera_title)
            tvPermissionCameraTitle.gone()
            val tvPermissionCameraContent: TextView =
                permissionView.findViewById(R.id.tv_permission_camera_content)
            tvPermissionCameraContent.gone()
        }
        val windowWidth = Resources.getSystem().displayMetrics.widthPixels
        val dialogBuilder = EasyBikeDialog.Builder(context)
        // Outside touches and back presses do not close the dialog, so the tv_know button is the
        // only way shown here to dismiss it. The dialog is 56dp narrower than the screen.
        val simpleDialog = dialogBuilder.setCanceledOnTouchOutside(false).setContentView(permissionView).build()
        simpleDialog.setWidth(windowWidth - dpToPx(56f))
        simpleDialog.setCancelable(false)
        simpleDialog.show()
        permissionView.findViewById<View>(R.id.tv_know)
            .setOnClickListener { clicked: View? -> onKnowClicked(simpleDialog, clicked) }
    }
}
