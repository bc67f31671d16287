/*
 * A full-screen camera screen that takes a photo or opens the gallery, lets the user confirm or
 * retake the shot, and passes the image bytes to a presenter. In init, the launch intent's params
 * and callback id go to CapturePresenterImpl. The presenter then sets the tip texts, frame mode,
 * album entrance and mask sizes through the View callbacks. CameraManager.instance is shared: the
 * camera is opened in onResume and again after permission is granted, and it is released in
 * onPause and onDestroy. Page views, page exits and clicks are tracked with the map built by
 * ubtParams.
 */
package com.cytavel.ocr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.TextUtils

import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.chezhu.camera.CameraManager
import com.cytavel.chezhu.camera.OnCaptureCallback
import com.cytavel.chezhu.common.gone
import com.cytavel.chezhu.common.invisible
import com.cytavel.chezhu.common.show
import com.cytavel.chezhu.common.visible
import com.cytavel.chezhu.common.VehiclePermissionDelegate
import com.cytavel.hitchplatform.UseInfoUtils
import com.cytavel.majia.R
import com.cytavel.ocr.presenter.CapturePresenter
import com.cytavel.ocr.presenter.CapturePresenterImpl
import com.cytavel.ocr.ubt.HitchUbt
import com.cytavel.ocr.ubt.values.HitchClickUbtLogValues
import com.cytavel.ocr.ubt.values.HitchPageOutUbtLogValues
import com.cytavel.ocr.ubt.values.HitchPageUbtLogValues
import com.cytavel.publicbundle.utils.DeviceUtil

import kotlinx.android.synthetic.main.hitch_activity_capture.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class CaptureNewActivity : BaseActivity(), CapturePresenter.View, VehiclePermissionDelegate.PermissionCallback {

    /**
     * Created on first access, which is the setPresenter call in init.
     */
    private val presenter by lazy { CapturePresenterImpl(this, this) }
    /**
     * Cached GUID for analytics, fetched on the first ubtParams call while it is still empty.
     */
    var useGuid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so its settings are in place before the base activity
        // initialises.
        setupWindowAnimations()
        super.onCreate(savedInstanceState)
    }

    override fun init() {
        super.init()
        setPresenter(presenter)
        // The permission result comes back through onUserAllowPermissions or onUserDenied.
        checkPermission()
        val params: String? = intent.getStringExtra(KEY_PARAMS)
        val callbackId: String?= intent.getStringExtra(KEY_CALLBACK_ID)
        // Both extras can be null, for example when the screen is opened through start(), which
        // sends no extras.
        presenter.setCallbackId(callbackId)
        presenter.setCameraParams(params)
        initCamera()
        initClick()
    }

    override fun onUserAllowPermissions() {
        // Opens the camera once access is granted, sized to the full device width and height.
        CameraManager.instance.openCamera(
            this@CaptureNewActivity,
            cameraSurfaceView.holder, DeviceUtil.getDeviceWidth(this@CaptureNewActivity),
            DeviceUtil.getDeviceHeight(this@CaptureNewActivity)
        )
    }

    override fun onUserDenied() {
        // Denying permission closes the screen.
        finish()
    }

    private fun checkPermission() {
        VehiclePermissionDelegate(this, this).checkCameraAndStoragePermission()
    }

    private fun initCamera() {
        // Uses a fixed 90-degree preview orientation, and the tip text is rotated by the same 90
        // degrees in onResume.
        CameraManager.instance.setCameraDisplayOrientation(90)
        cameraMaskView.setTotalWidth(presenter.getTotalWidth())
        cameraMaskView.setTotalHeight(presenter.getTotalHeight())
        cameraMaskView.setCameraSize(presenter.getCameraWidth(), presenter.getCameraHeight())
        presenter.getHintIcon()?.let {
            cameraMaskView.setHintIcon(presenter.getHintIconPosition().first, presenter.getHintIconPosition().second, it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Moves the tip by half the total width minus 24dp, with integer division. For example, a
        // total width of 1080 px at density 3.0 gives 540 - 72 = 468 px.
        tvTip.translationX = (((presenter.getTotalWidth()/2) - DeviceUtil.dp2px(this,24f))).toFloat()
        tvTip.rotation = 90f
        tvCarTip.translationX = (((presenter.getTotalWidth()/2) - DeviceUtil.dp2px(this,24f))).toFloat()
        CameraManager.instance.openCamera(
            this@CaptureNewActivity,
            cameraSurfaceView.holder, DeviceUtil.getDeviceWidth(this@CaptureNewActivity),
            DeviceUtil.getDeviceHeight(this@CaptureNewActivity)
        )
        // Turns the light back on after a pause only; onStop clears the selection, so after a stop
        // the light stays off.
        if (ivLight.isSelected) CameraManager.instance.toggleLight(true)

        HitchUbt.trackPageHash(HitchPageUbtLogValues.HITCH_PHOTO_TAKE_PAGE, ubtParams())
    }

    override fun onPause() {
        super.onPause()
        // Releases the shared camera each time the screen leaves the foreground, and onResume
        // opens it again.
        CameraManager.instance.releaseCamera()
        HitchUbt.trackPageOutHash(HitchPageOutUbtLogValues.PAGE_PHOTO_TAKE_NEW_VERSION, ubtParams())
    }

    private fun initClick() {
        tvGallery.setOnClickListener {
            presenter.openGallery()
            HitchUbt.trackClickHash(HitchClickUbtLogValues.CLICK_OCR_PICTURE_SELECT_NEW, ubtParams())
        }
        ivCapture.setOnClickListener {
            takePicture()
            HitchUbt.trackClickHash(HitchClickUbtLogValues.CLICK_OCR_TAKE_PHOTO_NEW, ubtParams())
        }
        // Retake restarts the preview and undoes the control swap made in onPictureToken.
        ivCancel.setOnClickListener {
            CameraManager.instance.startPreview()
            gone(flConfirm)
            visible(flCapture)
            visible(frameIvLight)

        }
        ivConfirm.setOnClickListener {
            // The presenter acts on the bytes stored by setPictureData.
            presenter.confirmPicture()
        }
        ivBack.setOnClickListener {
            finish()
        }
        ivLight.setOnClickListener {
            ivLight.isSelected = !ivLight.isSelected
            CameraManager.instance.toggleLight(ivLight.isSelected)
        }
    }

    private fun takePicture() {
        CameraManager.instance.takePicture(object : OnCaptureCallback {

            // Hides the capture and light controls and shows the confirm bar, while the presenter
            // keeps the bytes until confirm or retake.
            override fun onPictureToken(data: ByteArray) {

                visible(flConfirm)
                gone(flCapture)
                gone(frameIvLight)

                presenter.setPictureData(data)
            }
        })
    }

    override fun showCameraTip(tip: Spanned) {
        tvTip.text = tip
    }

    override fun showCameraCarTip(tip: Spanned) {
        tvCarTip.text = tip
    }

    override fun showCameraCarTipView() {
        invisible(tvTip)
        visible(tvCarTip)
    }

    override fun showCameraTipView() {
        visible(tvTip)
        invisible(tvCarTip)
    }

    /**
     * The frame gets the flag and the car mask gets its opposite.
     */
    override fun showCameraFrame(showFrame: Boolean) {
        cameraMaskView?.showFrame(showFrame)
        llCarMask?.show(!showFrame)
    }

    override fun showCameraAlbumEntrance(showAlbum: Boolean) {
        tvGallery?.show(showAlbum)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, including the one from the gallery opened by
        // presenter.openGallery.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStop() {
        super.onStop()
        // Resets the light selection so a restarted screen does not turn the light on in onResume.
        ivLight.isSelected = false
    }

    override fun onDestroy() {
        super.onDestroy()
        CameraManager.instance.releaseCamera()
    }


    override fun getContentView() = R.layout.hitch_activity_capture

    /**
     * Builds the tracking map, where certificateType falls back to "1" when the presenter returns
     * null and CertifyChannel and CertifyVersion are fixed values.
     */
    private fun ubtParams(): HashMap<String, String> {
        if (TextUtils.isEmpty(useGuid)) {
            useGuid = UseInfoUtils.getInstance().getGuId()
        }
        return hashMapOf(
            "businesstype" to presenter.ubtParam(),
            "CertifyChannel" to "1",
            "newid" to useGuid,
            "certificateType" to (presenter.getCertificateType() ?: "1"),
            // 版本号
            "CertifyVersion" to "13"
        )
    }

    companion object {

        private const val KEY_PARAMS = "params"
        private const val KEY_CALLBACK_ID = "callbackId"

        /**
         * @param params 扫描参数
         */
        fun startForResult(context: Activity, requestCode: Int, params: String, callbackId: String? = null) {
            // The result is returned under requestCode, and callbackId is sent as null when it is
            // left out.
            context.startActivityForResult<CaptureNewActivity>(requestCode, KEY_PARAMS to params, KEY_CALLBACK_ID to callbackId)
        }

        /**
         * Opens the screen with no extras, so params and callbackId arrive as null.
         */
        fun start(context: Context) {
            context.startActivity<CaptureNewActivity>()
        }
    }
}
