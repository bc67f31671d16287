/*
 * Runs a camera screen for taking a photo, with a guide mask, flash toggle, gallery pick and a
 * retake or confirm step. The activity serves as the CapturePresenter's view: init gives the
 * presenter the intent's params and callback id, then reads screen and preview sizes, the guide
 * bitmap and the overlay position back from it to set up the mask. The shared CameraManager
 * singleton is opened in onResume and onAllowed and released in onPause and onDestroy. Captured
 * bytes go to the presenter, and the confirm button hands processing to presenter.processCapture.
 */
package com.alnovel.business.driverauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.text.Spanned
import android.view.LayoutInflater
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.support.kotlin.extensions.setVisibility
import com.cytavel.support.kotlin.extensions.setVisibilityGone
import com.cytavel.support.kotlin.extensions.setVisibilityInvisible
import com.cytavel.support.kotlin.extensions.setVisibilityVisible
import com.alnovel.business.driverauth.camera.CameraManager
import com.cytavel.chezhu.camera.OnCaptureCallback
import com.alnovel.business.driverauth.presenter.CapturePresenter
import com.alnovel.business.driverauth.presenter.ocr.CapturePresenterImpl
import com.alnovel.business.permission.VehiclePermissionDelegate
import com.alnovel.business.ubt.DriverAuthClickUbtLogValues
import com.alnovel.business.ubt.DriverAuthPageUbtLogValues
import com.alnovel.business.ubt.DriverAuthUbt
import kotlinx.android.synthetic.main.app_layout_auth_permission_explain.view.*
import kotlinx.android.synthetic.main.driver_auth_activity_capture.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class CaptureActivity : BaseActivity(), CapturePresenter.View, VehiclePermissionDelegate.PermissionCallback {
    /**
     * Created on first use. init registers it through setPresenter before the intent data is
     * applied.
     */
    private val presenter: CapturePresenter by lazy { CapturePresenterImpl(this, this) }

    /**
     * Used by showPermissionExplain. checkPermissions builds its own separate delegate instead.
     */
    private val permissionDelegate by lazy { VehiclePermissionDelegate(this, this) }

    /**
     * Multiplies by the screen density, adds 0.5 and rounds up. For example, 56dp at density 3
     * gives 168.5, which becomes 169.
     */
    private fun dpToPx(dp: Float): Int {
        val scale = this.resources.displayMetrics.density
        return Math.ceil((dp * scale + 0.5f).toDouble()).toInt()
    }


    override fun getContentView(): Int {
        return R.layout.driver_auth_activity_capture
    }

    override fun init() {
        super.init()
        setPresenter(presenter)
        checkPermissions()

        // getStringExtra yields null for a missing key. start() passes no extras, and
        // startForResult passes only params, so callbackId is null in both cases.
        val params = intent.getStringExtra(EXTRA_PARAMS)
        val callbackId = intent.getStringExtra(EXTRA_CALLBACK_ID)
        presenter.setCallbackId(callbackId)
        presenter.applyParamsJson(params)

        // Runs after the params are applied, because it reads sizes and the guide bitmap from the
        // presenter.
        setupCameraMask()

        bindClickListeners()

    }

    fun onPreviewStopped() {
    }

    override fun onResume() {
        super.onResume()
        // tip居中
        val toCenter = presenter.getScreenWidth() / 2 - DeviceUtil.dp2px(this, 30f) - tvTip.height / 2
        // The offset is half the screen width, minus 30dp, minus half the tip's height. With a
        // width of 1080, density 3 and a tip 60px high, that is 540 - 90 - 30 = 420.
        tvTip.translationX = toCenter.toFloat()
        tvCarTip.translationX = toCenter.toFloat()

        // The camera is reopened on every resume because onPause releases it.
        CameraManager.instance.openCamera(this, cameraSurfaceView.holder, DeviceUtil.getScreenWidth(this), DeviceUtil.getScreenHeight(this))
        // Restores the flash only if the toggle is still selected. onStop clears it, so the flash
        // survives a pause but not a stop.
        if (ivLight.isSelected) CameraManager.instance.setFlashEnabled(true)

        DriverAuthUbt.trackPage(DriverAuthPageUbtLogValues.HITCH_PHOTO_TAKE_PAGE,
                "businesstype" to presenter.getBizSceneCode())
    }

    override fun onPause() {
        super.onPause()
        CameraManager.instance.release()
    }

    override fun onStop() {
        super.onStop()
        ivLight.isSelected = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All activity results are forwarded to the presenter.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        CameraManager.instance.release()
    }

    override fun showTip(tip: Spanned) {
        tvTip.setText(tip)
    }

    override fun setCarMaskVisible(show: Boolean) {
        // The mask frame and llCarMask are always shown opposite to each other.
        cameraMaskView.showFrame(show)

        llCarMask.setVisibility(!show)
    }

    override fun showCarTip(tip: Spanned) {
        tvCarTip.setText(tip)
    }

    override fun setGalleryVisible(visible: Boolean) {
        tvGallery.setVisibility(visible)
    }

    override fun showPhotoTip() {
        tvTip.setVisibilityVisible()
        // Invisible rather than gone, so the hidden tip keeps its space in the layout.
        tvCarTip.setVisibilityInvisible()
    }

    override fun showCarTipOnly() {
        tvTip.setVisibilityInvisible()
        tvCarTip.setVisibilityVisible()
    }

    private fun checkPermissions() {
        val permissionDelegate = VehiclePermissionDelegate(this, this)
        // Without permission, an explanation dialog is shown first and its button makes the
        // request. With permission, the request is made directly.
        if (!permissionDelegate.hasCameraPermission(this)) {
            showPermissionExplain()
        } else {
            permissionDelegate.requestCameraPermission()
        }
    }


    private fun setupCameraMask() {
        CameraManager.instance.setDisplayOrientation(90)

        cameraMaskView.setTotalWidth(presenter.getScreenWidth())
        cameraMaskView.setTotalHeight(presenter.getScreenHeight())

        // Height and width are passed in swapped order, to match the 90-degree display orientation
        // set above.
        cameraMaskView.setCameraSize(presenter.getPreviewHeight(), presenter.getPreviewWidth())



        // The hint icon is drawn only when the presenter supplies a guide bitmap.
        presenter.getGuideBitmap()?.let {
            cameraMaskView.setHintIcon(presenter.getOverlayPosition().first, presenter.getOverlayPosition().second, it)
        }
    }

    private fun bindClickListeners() {
        tvGallery.setOnClickListener {
            presenter.openGallery2()

            DriverAuthUbt.trackClick(DriverAuthClickUbtLogValues.HITCH_CLICK_SELECT_ALBUM,
                    "businesstype" to presenter.getBizSceneCode())
        }

        ivCapture.setOnClickListener {
            takePhoto()

            DriverAuthUbt.trackClick(DriverAuthClickUbtLogValues.HITCH_CLICK_PHOTO_TAKE,
                    "businesstype" to presenter.getBizSceneCode())
        }

        // Retake: restarts the preview and swaps the confirm panel back for the capture controls
        // and flash button.
        ivCancel.setOnClickListener {
            CameraManager.instance.restartPreview()
            flConfirm.setVisibilityGone()
            flCapture.setVisibilityVisible()
            ivLight.setVisibilityVisible()
        }

        ivConfirm.setOnClickListener {
            presenter.processCapture()
        }

        tvCancel.setOnClickListener {
            finish()
        }

        ivLight.setOnClickListener {
            ivLight.isSelected = !ivLight.isSelected
            CameraManager.instance.setFlashEnabled(ivLight.isSelected)
        }

    }

    private fun takePhoto() {
        CameraManager.instance.takePicture(object : OnCaptureCallback {
            // After a shot, the confirm panel replaces the capture controls. The image bytes stay
            // with the presenter until the user confirms.
            override fun onPictureToken(data: ByteArray) {
                flConfirm.setVisibilityVisible()
                flCapture.setVisibilityGone()
                ivLight.setVisibilityGone()
                presenter.setCapturedImage(data)
            }
        })
    }

    private fun showPermissionExplain() {
        LayoutInflater.from(this).inflate(R.layout.app_layout_auth_permission_explain, null).let {
            it.tv_permission_storage_title.setVisibilityGone()
            it.tv_permission_storage_content.setVisibilityGone()
            // Camera text is hidden if the permission is already held. Storage text is always
            // hidden.
            if (permissionDelegate.hasCameraPermission(this)) {
                it.tv_permission_camera_title.setVisibilityGone()
                it.tv_permission_camera_content.setVisibilityGone()
            }

            var screenWidth = Resources.getSystem().displayMetrics.widthPixels

            val buildDialog = EasyBikeDialog.Builder(this).setCancelable(false).setContentView(it).build()
            // The width is the screen width minus 56dp. For example, 1080 - 169 = 911 at density
            // 3.
            buildDialog.setWidth((screenWidth - dpToPx(56f)))
            buildDialog.setCancelable(false)
            buildDialog.show()
            // The dialog cannot be cancelled, so this button is the only way on to the permission
            // request.
            it.tv_know.setOnClickListener {
                buildDialog.dismiss()
                permissionDelegate.requestCameraPermission()
            }
        }
    }

    override fun onAllowed() {
        CameraManager.instance.openCamera(this, cameraSurfaceView.holder, DeviceUtil.getScreenWidth(this), DeviceUtil.getScreenHeight(this))

        // Returns early when there is no resolution or its x is zero, which avoids dividing by
        // zero below.
        val cameraSize = CameraManager.instance.getCameraConfig().getPreviewResolution() ?: return
        if (cameraSize.x == 0) {
            return
        }

        cameraSurfaceView?.let {
            val params = it.getLayoutParams()
            // The width is scaled to the preview's aspect ratio at full screen height. With a
            // preview x of 1920, y of 1080 and a screen height of 2340, 1080 / 1920 * 2340 = 1316.
            params?.width = (cameraSize.y.toDouble() / cameraSize.x * DeviceUtil.getScreenHeight(this)).toInt()
            val heightParams = it.getLayoutParams()
            heightParams?.height = DeviceUtil.getScreenHeight(this)
            it.requestLayout()
        }
    }

    override fun onRefused() {
        // A refused permission closes the screen.
        finish()
    }

    companion object {

        private const val EXTRA_PARAMS = "params"
        private const val EXTRA_CALLBACK_ID = "callbackId"

        fun startForResult(context: Activity,
                           requestCode: Int, params: String) {
            context.startActivityForResult<CaptureActivity>(requestCode, EXTRA_PARAMS to params)
        }

        fun start(context: Context) {
            context.startActivity<CaptureActivity>()
        }
    }
}
